/*
 * Plain record of one display slot, such as a carousel or advert, on the home or discover page.
 */
package com.valdemex.fangka.entity;

/**
 * 首页/发现页展示位（轮播、广告）
 */
public class ItemMainPageDisplay {
    /**
     * These codes are plain ints with no constants or checks, so an unknown value passes through
     * unchanged.
     */
    private int positionId;//1轮播 2企业广告 3个人广告
    private String name;
    private int itemType;//跳转类型：1链接 2商家 3分类 4商品
    private String imageUrl;
    /**
     * Its meaning depends on itemType: a URL for type 1, otherwise a vendor, category or product
     * ID, still held as a string.
     */
    private String outLink;//外链或ID

    public int getPositionId() {
        return positionId;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOutLink() {
        return outLink;
    }

    public void setOutLink(String outLink) {
        this.outLink = outLink;
    }
}
