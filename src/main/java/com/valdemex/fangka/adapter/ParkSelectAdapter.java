/*
 * Lists cities and parks in one flat list. Each item's isPark flag picks both its view type and
 * its layout, a city header or a park row, and getView sets the item's name as the text of the
 * inflated view itself.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemParkSelectList;

import java.util.List;

/**
 * 园区选择列表：城市行（isPark 为 false）作分组标题，其后是该城市的园区行
 */
public class ParkSelectAdapter extends BaseAdapter {
    private static final int TYPE_CITY = 0;
    private static final int TYPE_PARK = 1;

    private Context context;
    private List<ItemParkSelectList> list;

    public ParkSelectAdapter(Context context, List<ItemParkSelectList> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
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

    /**
     * Two view types let the list reuse city views only for cities and park views only for parks.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).isPark() ? TYPE_PARK : TYPE_CITY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout choice repeats the test in getItemViewType, so a recycled view already has
        // the matching layout. Both layouts need a TextView root for the cast below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(list.get(position).isPark() ? R.layout.item_park
                    : R.layout.item_park_city, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getName());
        return convertView;
    }
}
