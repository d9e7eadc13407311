/*
 * Supplies the rows of a vertical category menu, where each row shows an item's category name.
 * Each row is colored dark-on-white when that item is marked selected and lighter-on-gray when it
 * is not. The adapter keeps a reference to the caller's list rather than a copy, so changes to it
 * show up on the next redraw. Rows are recycled through a ViewHolder that stores itself as the row
 * view's tag.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemGoodsMenu;

import java.util.List;

public class GoodsMenuVAdapter extends BaseAdapter{
    private Context context;
    private List<ItemGoodsMenu> menuList;
    private LayoutInflater inflater;

    public GoodsMenuVAdapter(Context context, List list) {
        this.context = context;
        this.menuList = list;
    }

    /**
     * Only the reference is swapped and the list view is not notified, so the caller has to call
     * notifyDataSetChanged afterwards or the old rows stay on screen.
     */
    public void updateList(List list) {
        this.menuList = list;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int i) {
        return menuList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null convertView means the list has no recycled row to offer, so a new one is inflated
        // and a holder is built for it; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_goods_v_menu, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvMenuName.setText(menuList.get(position).getPcateName());

        // Both branches set the text color and the background, so a recycled row that last showed
        // a selected item never keeps its selected colors.
        if (menuList.get(position).isMenuSelect()) {

            viewHolder.tvMenuName.setTextColor(context.getResources().getColor(R.color.goods_menu_v_text_selected_black));
            viewHolder.rlMenu.setBackgroundColor(context.getResources().getColor(R.color.goods_menu_v_item_white));
        } else {

            viewHolder.tvMenuName.setTextColor(context.getResources().getColor(R.color.goods_menu_v_text_unselected_black));
            viewHolder.rlMenu.setBackgroundColor(context.getResources().getColor(R.color.goods_menu_v_item_gray));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvMenuName;
        RelativeLayout rlMenu;

        public ViewHolder(View view) {
            tvMenuName = (TextView) view.findViewById(R.id.tvMenuName);
            rlMenu = (RelativeLayout) view.findViewById(R.id.rlMenu);
            // Saving the holder as the tag is what lets getView skip the findViewById lookups when
            // a row is reused.
            view.setTag(this);
        }
    }
}
