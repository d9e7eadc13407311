/*
 * Immutable event carrying a single integer payment result code.
 */
package com.valdemex.fangka.wxapi;

/**
 * 微信支付结果事件：0 取消，1 失败，2 成功
 */
public class WXItem {
    private int id;

    public WXItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
