/*
 * Shows each string of the list as one text row, using the option layout whose root is a TextView.
 * Recycled rows are reused by setting their text directly, without a holder.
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
 * 获取照片方式列表（从相册获取、拍照），没有标题行，位置从 0 开始
 */
public class GetPhotoAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public GetPhotoAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Requires a non-null list; unlike FinishOrderDeliveryAdapter there is no null check here.
        return list.size();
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
            // The inflated root is cast straight to TextView, so item_dialog_option must have a
            // TextView as its root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_option, parent, false);
        }
        ((TextView) convertView).setText(list.get(position));
        return convertView;
    }
}
