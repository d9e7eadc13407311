/*
 * Plain record of one news or party-building list entry: title, cover image URL and the URL of the
 * full article.
 */
package com.valdemex.fangka.entity;

/**
 * 新闻/党建列表项
 */
public class ItemNewsList {
    private String newsName;
    private String coverPhoto;
    /**
     * The article body lives at this address; the record holds no body text.
     */
    private String detailUrl;

    public String getNewsName() {
        return newsName;
    }

    public void setNewsName(String newsName) {
        this.newsName = newsName;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
