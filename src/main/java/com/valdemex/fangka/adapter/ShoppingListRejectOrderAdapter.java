/*
 * A SelectAdapter whose header row shows a refund-reason prompt instead of the default title.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;

import java.util.List;

/**
 * 申请退款原因列表，位置 0 为标题行，原因 i 在位置 i+1
 */
public class ShoppingListRejectOrderAdapter extends SelectAdapter {

    public ShoppingListRejectOrderAdapter(Context context, List<String> list) {
        super(context, list, "请选择退款原因");
    }
}
