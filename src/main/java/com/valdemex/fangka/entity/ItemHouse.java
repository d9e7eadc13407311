/*
 * Plain record of one house listing: ID, title, summary, cover image URL, price with its unit, and
 * publish time.
 */
package com.valdemex.fangka.entity;

/**
 * 房屋信息
 */
public class ItemHouse {
    private String houseId;
    private String title;
    private String brief;
    private String coverPhoto;
    /**
     * Price and unit are separate strings, so a display has to put them together.
     */
    private String price;
    private String unit;//价格单位
    /**
     * Stored as received, with no parsing.
     */
    private String createTime;//发布时间

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
