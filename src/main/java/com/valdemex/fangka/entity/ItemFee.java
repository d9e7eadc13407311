/*
 * Plain record of one property fee charge: ID, fee kind, billing month, amount and due date, all
 * held as strings.
 */
package com.valdemex.fangka.entity;

/**
 * 物业费用
 */
public class ItemFee {
    private String id;//费用ID
    private String kind;//费用名称
    private String month;//月份
    /**
     * A string rather than a number, so summing several fees requires parsing each one.
     */
    private String amount;//金额
    /**
     * Separate from month: one names the billing period, this one the due date.
     */
    private String date;//应收日期

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
