/*
 * A subclass of NewsListAdapter that adds nothing, so the rows, images and WebActivity tap behave
 * exactly as in the parent class.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;

import com.valdemex.fangka.entity.ItemNewsList;

import java.util.List;

/**
 * 政策扶持列表：与新闻列表相同的行和点击
 */
public class PartyListAdapter extends NewsListAdapter {

    public PartyListAdapter(Context context, List<ItemNewsList> list) {
        super(context, list);
    }
}
