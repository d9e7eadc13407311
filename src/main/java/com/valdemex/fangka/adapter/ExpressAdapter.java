/*
 * Reuses MainPageListAdapter unchanged for a list of ItemMainPage entries, passing both
 * constructor arguments straight through.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;

import com.valdemex.fangka.entity.ItemMainPage;

import java.util.List;

/**
 * 快递服务宫格：与首页宫格同样的图标加名称
 */
public class ExpressAdapter extends MainPageListAdapter {

    public ExpressAdapter(Context context, List<ItemMainPage> list) {
        super(context, list);
    }
}
