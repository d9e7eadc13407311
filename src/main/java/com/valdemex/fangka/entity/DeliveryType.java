package com.valdemex.fangka.entity;

/**
 * 配送方式
 */

public class DeliveryType {
}
