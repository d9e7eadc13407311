/*
 * Shows the description of each ItemDelivery as a single text row, using the same option layout as
 * GetPhotoAdapter. A null list counts as empty, so the list can be created before delivery data
 * exists.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemDelivery;

import java.util.List;

/**
 * 配送方式列表，没有标题行，位置从 0 开始。配送信息未返回时列表为空
 */
public class FinishOrderDeliveryAdapter extends BaseAdapter {
    private Context context;
    private List<ItemDelivery> list;

    public FinishOrderDeliveryAdapter(Context context, List<ItemDelivery> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so getView is never called with one.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated layout's root must itself be a TextView, since the whole row is cast to
            // TextView below; no holder is needed.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_option, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getDes());
        return convertView;
    }
}
