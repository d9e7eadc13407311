// Stand-in for the WheelView library (not served): a list picker showing five rows; a tap selects a row,
// and every new selection (tap, setSelection or new data) is reported to the listener.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ListView {
    private static final int VISIBLE_ROWS = 5;

    /**
     * Only Holo is declared here; the library's Skin also offers Common and None.
     */
    public enum Skin {
        Holo
    }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object item);
    }

    private ArrayWheelAdapter adapter;
    private List<Object> data = new ArrayList<>();
    private int current;
    private int selectedColor = Color.BLACK;
    private OnWheelItemSelectedListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(position);
            }
        });
    }

    public void setSkin(Skin skin) {
        selectedColor = skin == Skin.Holo ? Color.rgb(0x33, 0xB5, 0xE5) : Color.BLACK;
        refresh();
    }

    public void setWheelAdapter(ArrayWheelAdapter wheelAdapter) {
        adapter = wheelAdapter;
        adapter.setData(data, current);
        setAdapter(adapter);
        refresh();
    }

    public void setWheelData(List<?> list) {
        data = new ArrayList<Object>(list);
        current = Math.max(0, Math.min(current, data.size() - 1));
        if (adapter != null) {
            adapter.setData(data, current);
        }
        select(current);
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < data.size()) {
            select(position);
        }
    }

    public int getSelection() {
        return current;
    }

    public int getCurrentPosition() {
        return current;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener onWheelItemSelectedListener) {
        listener = onWheelItemSelectedListener;
    }

    private void select(int position) {
        current = position;
        refresh();
        if (data.isEmpty()) {
            return;
        }
        // Keeps the chosen row in the middle of the five shown.
        setSelectionFromTop(position, rowHeight() * (VISIBLE_ROWS / 2));
        if (listener != null) {
            listener.onItemSelected(position, data.get(position));
        }
    }

    private void refresh() {
        if (adapter != null) {
            adapter.setSelection(current, selectedColor);
        }
    }

    private int rowHeight() {
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(rowHeight() * VISIBLE_ROWS, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
