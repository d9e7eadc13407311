package com.valdemex.fangka.entity;

/**
 * 发现页商品
 */
public class ItemFindPageGoods {
}
