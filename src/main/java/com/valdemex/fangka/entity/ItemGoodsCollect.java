/*
 * Plain record of a favourited product: ID, name, summary, image URL, price with its unit, and the
 * time it was saved.
 */
package com.valdemex.fangka.entity;

/**
 * 收藏的商品
 */
public class ItemGoodsCollect {
    private String productId;
    private String productName;
    private String brief;
    /**
     * Named pic here but picUrl in ItemGoodsParameter, so the same kind of value arrives under
     * different names in the two types.
     */
    private String pic;
    /**
     * Price and unit are separate strings, so showing a price means combining the two.
     */
    private String totalPrice;
    /**
     * Raw string as received, with no parsing.
     */
    private String createTime;//收藏时间
    private String priceUnit;//价格单位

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

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }
}
