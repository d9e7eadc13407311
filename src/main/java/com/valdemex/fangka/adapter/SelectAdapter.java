/*
 * Option list with a header row: position 0 shows the title and position i+1 shows option i, a
 * mapping shared by getCount, getItem, getItemViewType and getView. Subclasses supply their own
 * title through the protected constructor, and the public constructor uses a default. Layout and
 * view type depend on position alone, so recycled views always match their row.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdemex.fangka.R;

import java.util.List;

/**
 * DialogPlus 选项列表。位置 0 是标题行，选项 i 显示在位置 i+1，调用方按 1..n 取选项。
 * 选项列表可以为空（未缓存的原因列表），此时只有标题行。
 */
public class SelectAdapter extends BaseAdapter {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private List<String> list;
    private String title;

    public SelectAdapter(Context context, List<String> list) {
        this(context, list, "请选择");
    }

    protected SelectAdapter(Context context, List<String> list, String title) {
        this.context = context;
        this.list = list;
        this.title = title;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so there is always at least the title row; for example, 3
        // options give a count of 4.
        return (list == null ? 0 : list.size()) + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 never reads the list, so the title row also works with a null list.
        return position == 0 ? title : list.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Both layouts need a TextView root for the cast below.
            convertView = LayoutInflater.from(context).inflate(position == 0 ? R.layout.item_dialog_title
                    : R.layout.item_dialog_option, parent, false);
        }
        ((TextView) convertView).setText((String) getItem(position));
        return convertView;
    }
}
