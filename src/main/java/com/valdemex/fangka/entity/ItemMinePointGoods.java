/*
 * Plain record of a goods item redeemable with points: ID, name, cover image and the points
 * required.
 */
package com.valdemex.fangka.entity;

/**
 * 积分兑换商品
 */
public class ItemMinePointGoods {
    private String id;
    private String goodsName;
    private String coverPhoto;
    /**
     * An int, unlike the string prices elsewhere, so it can be compared with a points balance
     * without parsing.
     */
    private int integrate;//所需积分

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public int getIntegrate() {
        return integrate;
    }

    public void setIntegrate(int integrate) {
        this.integrate = integrate;
    }
}
