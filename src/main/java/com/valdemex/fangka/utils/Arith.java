/*
 * Exact decimal arithmetic on numeric strings via BigDecimal: add("0.1", "0.2") gives "0.3", and
 * results never use exponent notation. Non-numeric input throws NumberFormatException.
 */
package com.valdemex.fangka.utils;

import java.math.BigDecimal;

/**
 * 金额的精确计算
 */
public class Arith {

    public static String add(String v1, String v2) {
        return new BigDecimal(v1).add(new BigDecimal(v2)).toPlainString();
    }

    public static String sub(String v1, String v2) {
        return new BigDecimal(v1).subtract(new BigDecimal(v2)).toPlainString();
    }

    public static String mul(String v1, String v2) {
        return new BigDecimal(v1).multiply(new BigDecimal(v2)).toPlainString();
    }
}
