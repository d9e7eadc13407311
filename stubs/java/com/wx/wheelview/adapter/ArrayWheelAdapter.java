// Stand-in for the WheelView library (not served): shows a list of texts as the rows of a WheelView,
// the selected row marked.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter extends BaseAdapter {
    private final Context context;
    private final List<Object> data = new ArrayList<>();
    private int selection;
    private int selectedColor = Color.BLACK;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    /** Called by WheelView. */
    public void setData(List<?> items, int selected) {
        data.clear();
        data.addAll(items);
        selection = selected;
        notifyDataSetChanged();
    }

    /** Called by WheelView. */
    public void setSelection(int selected, int color) {
        selection = selected;
        selectedColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        if (text == null) {
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(16);
            int height = (int) (40 * context.getResources().getDisplayMetrics().density);
            text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        text.setText(String.valueOf(data.get(position)));
        boolean selected = position == selection;
        text.setTextColor(selected ? selectedColor : Color.GRAY);
        text.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return text;
    }
}
