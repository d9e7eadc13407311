/*
 * Plain record of one investment notice: ID, title, summary, detail page URL and cover image URL.
 */
package com.valdemex.fangka.entity;

/**
 * 招商信息
 */
public class ItemMerchants {
    private String id;
    private String itemTitle;
    private String brief;
    /**
     * The full content lives at this URL; only the title, summary and cover are held locally.
     */
    private String detailUrl;
    private String coverPhoto;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }
}
