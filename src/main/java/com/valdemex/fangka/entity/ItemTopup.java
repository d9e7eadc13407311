/*
 * Bean for one top-up option: the amount paid and the bonus amount credited with it, both kept as
 * decimal strings.
 */
package com.valdemex.fangka.entity;

/**
 * 充值档位
 */
public class ItemTopup {
    private String balance;//充值金额
    private String coupon;//赠送金额

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }
}
