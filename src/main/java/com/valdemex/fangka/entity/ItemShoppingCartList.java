/*
 * Plain serializable bean for one shopping-cart row. isGoods decides whether the row is read as a
 * vendor entry or as a product entry, and isSelect holds its checked state. Every field is a
 * String or boolean, so CloneUtils.deepClone can copy it through Java serialization. Prices and
 * quantities stay as text so they can be passed straight to Arith, which parses them with
 * BigDecimal.
 */
package com.valdemex.fangka.entity;

import java.io.Serializable;

/**
 * 购物车列表项：商家（isGoods=false）或商品
 */
public class ItemShoppingCartList implements Serializable {
    private boolean isGoods;
    private boolean isSelect;
    private String vendorName;
    private String vendorId;
    private String productId;
    private String productName;
    /**
     * Kept as decimal text such as "12.50"; Arith.mul(productPrice, productAmount) gives "25.00"
     * for an amount of "2".
     */
    private String productPrice;
    private String productCover;
    private String productBrief;
    private String productAmount;//数量
    /**
     * Text, not a number: parse it before comparing with productAmount, because as strings "9"
     * sorts after "10".
     */
    private String inventory;//库存

    public boolean getIsGoods() {
        return isGoods;
    }

    public void setIsGoods(boolean isGoods) {
        this.isGoods = isGoods;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductCover() {
        return productCover;
    }

    public void setProductCover(String productCover) {
        this.productCover = productCover;
    }

    public String getProductBrief() {
        return productBrief;
    }

    public void setProductBrief(String productBrief) {
        this.productBrief = productBrief;
    }

    public String getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(String productAmount) {
        this.productAmount = productAmount;
    }

    public String getInventory() {
        return inventory;
    }

    public void setInventory(String inventory) {
        this.inventory = inventory;
    }
}
