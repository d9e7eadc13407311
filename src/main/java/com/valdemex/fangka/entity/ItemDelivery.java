/*
 * Plain record of a delivery option: an int type, a description, a fee and the order total at
 * which the fee is waived.
 */
package com.valdemex.fangka.entity;

/**
 * 配送方式
 */
public class ItemDelivery {
    /**
     * A new instance starts at 0, which the note marks as not selected.
     */
    private int type;//配送类型，0为未选择
    private String des;//配送说明
    /**
     * Money values are strings, so any arithmetic needs parsing first.
     */
    private String fee;//配送费
    private String totalFee;//免配送费的订单金额

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }
}
