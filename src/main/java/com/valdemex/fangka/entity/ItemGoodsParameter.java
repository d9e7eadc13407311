/*
 * Plain record of one product row in a goods list: ID, name, image URL, price, unit, summary and
 * specification, all strings.
 */
package com.valdemex.fangka.entity;

/**
 * 商品列表项
 */
public class ItemGoodsParameter {
    /**
     * Uses the same productId and productName names as ItemGoodsCollect, so both can be matched on
     * one product ID.
     */
    private String productId;
    private String productName;
    private String picUrl;//图片地址
    /**
     * A price string without its unit; priceUnit holds the unit and spec the variant text.
     */
    private String totalPrice;
    private String brief;
    private String priceUnit;//价格单位
    private String spec;//规格

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }
}
