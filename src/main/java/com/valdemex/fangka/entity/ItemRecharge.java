/*
 * Plain record of one balance change: time, type, amount and a transaction number, all held as
 * strings.
 */
package com.valdemex.fangka.entity;

/**
 * 余额变动记录
 */
public class ItemRecharge {
    private String billTime;
    private String billType;
    /**
     * A string, so any sign or formatting is whatever the source supplied.
     */
    private String cashAmount;
    private String outId;//流水号

    public String getBillTime() {
        return billTime;
    }

    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(String cashAmount) {
        this.cashAmount = cashAmount;
    }

    public String getOutId() {
        return outId;
    }

    public void setOutId(String outId) {
        this.outId = outId;
    }
}
