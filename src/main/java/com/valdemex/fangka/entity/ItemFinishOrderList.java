/*
 * One row of a flattened order-confirmation list, where a single class carries the fields for
 * every row kind and viewType decides which apply. Vendor rows use vendorName, goods rows use the
 * goods fields, and the per-vendor rows use the totals. vendorNo ties a row to its vendor's
 * position in the order.
 */
package com.valdemex.fangka.entity;

/**
 * 确认订单列表项：商家、商品、小计或余额
 */
public class ItemFinishOrderList {
    /**
     * The four constants run from 0 to 3 with no gaps, so they can serve directly as view-type
     * indexes for an adapter with four types.
     */
    public static final int TYPE_VENDOR = 0;
    public static final int TYPE_GOODS = 1;
    public static final int TYPE_MESSAGE = 2;
    public static final int TYPE_BALANCE = 3;

    /**
     * Defaults to 0, which is TYPE_VENDOR, if never set.
     */
    private int viewType;
    private String vendorName;
    private int vendorNo;//所属商家在订单列表中的序号
    /**
     * A string, while totalCount is an int, so comparing the two needs parsing.
     */
    private String goodsCount;//商品数量
    private String goodsCover;
    private String goodsName;
    private String goodsPrice;//单价
    private String goodsBrief;
    private int totalCount;//商家商品总数
    private String totalPrice;//商家商品总额

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public int getVendorNo() {
        return vendorNo;
    }

    public void setVendorNo(int vendorNo) {
        this.vendorNo = vendorNo;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(String goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getGoodsCover() {
        return goodsCover;
    }

    public void setGoodsCover(String goodsCover) {
        this.goodsCover = goodsCover;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsBrief() {
        return goodsBrief;
    }

    public void setGoodsBrief(String goodsBrief) {
        this.goodsBrief = goodsBrief;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }
}
