/*
 * An adapter for a list on the mine page whose getView picks a layout by position. Position 2 gets
 * the shopping layout, and every other position gets the standard mine-page layout. Each newly
 * inflated row is tagged with a ViewHolder for its image and text views. getCount reports zero
 * rows and getItem returns null, so a ListView bound to this adapter shows no rows.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdemex.fangka.R;

public class MinePageTwoAdapter extends BaseAdapter {
    private Context context;

    /**
     * Named row positions.
     */
    private final static int MY_SHOPPING_CART = 0;
    private final static int MY_SHOPPING_LIST = 1;
    private final static int ITEM_SHOPPING_RELATED = 2;
    private final static int SHOPPING_ADDRESS = 3;


    private LayoutInflater inflater;

    public MinePageTwoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is chosen only when a new view is inflated. With positions 0, 1 or 3 the
            // result is item_mine_page, and only position 2 (ITEM_SHOPPING_RELATED) gives
            // item_mine_page_shopping.
            if (position != ITEM_SHOPPING_RELATED) {
                convertView = inflater.inflate(R.layout.item_mine_page, null);
            } else {
                convertView = inflater.inflate(R.layout.item_mine_page_shopping, null);
            }

            // The holder is not kept in a local variable, because its constructor stores it as the
            // view's tag, which the getTag call that follows reads back.
            ViewHolder viewHolder = new ViewHolder(convertView);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        return convertView;
    }

    class ViewHolder {
        ImageView ivMinePageItem;
        TextView tvMinePageItem;

        public ViewHolder(View view) {
            ivMinePageItem = (ImageView) view.findViewById(R.id.ivMinePageItem);
            tvMinePageItem = (TextView) view.findViewById(R.id.tvMinePageItem);
            view.setTag(this);
        }
    }
}
