package com.valdemex.fangka.entity;

/**
 * 购物车商家
 */
public class ItemShoppingCartVendor {
}
