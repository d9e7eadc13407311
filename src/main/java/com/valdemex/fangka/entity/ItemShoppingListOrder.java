/*
 * Bean for one order: identifiers, vendor, money amounts as strings, status codes as ints, a user
 * note and the list of ItemShoppingListGoods it contains. Nothing here computes anything; totals,
 * the payable amount and the item count are stored as given, and whoever fills the object must
 * keep them consistent.
 */
package com.valdemex.fangka.entity;

import java.util.List;

/**
 * 订单
 */
public class ItemShoppingListOrder {
    private String orderId;
    private String vendorId;
    private String vendorName;
    /**
     * Money fields stay as strings so they can go through Arith without rounding, e.g.
     * Arith.add("20.00", "5.00") gives "25.00". None of the three money fields is derived from the
     * others here.
     */
    private String totalFee;
    private String deliveryFee;
    private String shouldPay;//应付金额
    private String deliveryInfo;
    private String orderTime;
    private String userNote;
    /**
     * Plain ints with no constants defined in this class, so compare them against the values the
     * rest of the app uses.
     */
    private int orderStatus;//订单状态
    private int deliveryStatus;//配送状态
    private int isComment;//是否评论，0未评论
    /**
     * Has no initializer, so getGoodsList returns null until setGoodsList is called; the list is
     * stored as passed.
     */
    private List<ItemShoppingListGoods> goodsList;
    /**
     * Set independently of goodsList; nothing here keeps it equal to the number of entries or to
     * the sum of their counts.
     */
    private int totalCount;//商品总数

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(String deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public String getShouldPay() {
        return shouldPay;
    }

    public void setShouldPay(String shouldPay) {
        this.shouldPay = shouldPay;
    }

    public String getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(String deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getUserNote() {
        return userNote;
    }

    public void setUserNote(String userNote) {
        this.userNote = userNote;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public int getIsComment() {
        return isComment;
    }

    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }

    public List<ItemShoppingListGoods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<ItemShoppingListGoods> goodsList) {
        this.goodsList = goodsList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
