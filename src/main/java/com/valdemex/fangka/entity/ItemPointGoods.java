/*
 * Plain record of a points item or a redemption entry: ID, name, cover image and a points value.
 */
package com.valdemex.fangka.entity;

/**
 * 积分商品/兑换记录
 */
public class ItemPointGoods {
    private String id;
    private String name;
    private String coverPhoto;
    /**
     * The same fields as ItemMinePointGoods except that name replaces goodsName, so the two do not
     * match by field name.
     */
    private int integrate;//积分

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
