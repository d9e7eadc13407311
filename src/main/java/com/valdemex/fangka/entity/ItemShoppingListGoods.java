/*
 * Bean for one product line inside an order, holding display text, a cover image reference, a unit
 * price and a count, all as strings; ItemShoppingListOrder carries a list of these.
 */
package com.valdemex.fangka.entity;

/**
 * 订单商品
 */
public class ItemShoppingListGoods {
    private String goodsName;
    private String goodsBrief;
    private String goodsCover;
    /**
     * Decimal text such as "3.50"; Arith.mul with a goodsCount of "2" gives "7.00" without
     * floating-point error.
     */
    private String unitPrice;
    private String goodsCount;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsBrief() {
        return goodsBrief;
    }

    public void setGoodsBrief(String goodsBrief) {
        this.goodsBrief = goodsBrief;
    }

    public String getGoodsCover() {
        return goodsCover;
    }

    public void setGoodsCover(String goodsCover) {
        this.goodsCover = goodsCover;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(String goodsCount) {
        this.goodsCount = goodsCount;
    }
}
