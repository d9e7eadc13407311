/*
 * A SelectAdapter that uses the default title from the two-argument constructor, followed by the
 * given options.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;

import java.util.List;

/**
 * 支付方式（或取消订单原因）选择列表，位置 0 为标题行，1 = 支付宝，2 = 微信
 */
public class PayTypeAdapter extends SelectAdapter {

    public PayTypeAdapter(Context context, List<String> list) {
        super(context, list);
    }
}
