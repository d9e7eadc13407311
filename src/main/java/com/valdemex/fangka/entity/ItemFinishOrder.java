/*
 * Mutable data holder for one vendor's part of an order being finished. It holds the vendor id,
 * vendor, delivery and total fees, coupon data, a user note, the chosen delivery type and a list
 * of ItemDelivery entries.
 */
package com.valdemex.fangka.entity;

import java.util.List;

public class ItemFinishOrder {
    private String vendorId;
    /**
     * The three fee fields start at "0" rather than null. Reading them before they are set
     * therefore gives a parseable zero amount, while couponFee and couponId stay null until set.
     */
    private String vendorFee="0";
    private String deliveryFee="0";
    private String couponFee;//优惠券抵扣金额
    private String couponId;//优惠券id
    private String totalFee="0";
    /**
     * Starts empty, so the note is never null unless it is set to null.
     */
    private String userNote="";
    /**
     * An int field, so it reads 0 until setDeliveryType is called.
     */
    private int deliveryType;
    private List<ItemDelivery>deliveryList;

    public String getVendorFee() {
        return vendorFee;
    }

    public void setVendorFee(String vendorFee) {
        this.vendorFee = vendorFee;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getUserNote() {
        return userNote;
    }

    public void setUserNote(String userNote) {
        this.userNote = userNote;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(String deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public List<ItemDelivery> getDeliveryList() {
        return deliveryList;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show up
     * through getDeliveryList.
     */
    public void setDeliveryList(List<ItemDelivery> deliveryList) {
        this.deliveryList = deliveryList;
    }

    public String getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(String couponFee) {
        this.couponFee = couponFee;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }
}
