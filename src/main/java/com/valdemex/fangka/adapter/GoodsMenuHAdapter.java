/*
 * Shows a list of menu category names. Whether an entry counts as selected comes only from each
 * item's isMenuSelect flag, so the caller moves the selection by changing the flags and notifying
 * the adapter. Rows are inflated once and reused through a holder kept in the view tag.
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
import com.valdemex.fangka.entity.ItemGoodsMenu;

import java.util.List;

/**
 * 商品菜单适配器
 * 选中时改变文字颜色并显示选中标记
 */
public class GoodsMenuHAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ItemGoodsMenu> menuList;


    public GoodsMenuHAdapter(Context context, List list) {
        this.context = context;
        this.menuList = list;
    }

    /**
     * Replaces the list reference only; call notifyDataSetChanged afterwards to redraw.
     */
    public void updateList(List list) {
        this.menuList = list;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView==null){
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_goods_menu,null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvMenu.setText(menuList.get(position).getPcateName());
        // Both branches set the colour and the icon visibility, because a recycled row may still
        // show another entry's selected state.
        if (menuList.get(position).isMenuSelect()) {
            holder.tvMenu.setTextColor(context.getResources().getColor(R.color.shopping_base_h_text_blue));
            holder.ivMenuSelect.setVisibility(View.VISIBLE);
        } else {
            holder.tvMenu.setTextColor(context.getResources().getColor(R.color.shopping_base_h_text_black));
            // GONE, unlike INVISIBLE, also removes the icon's space from the row's layout.
            holder.ivMenuSelect.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvMenu;
        ImageView ivMenuSelect;

        //ViewHolder机制，减少findViewById的操作次数
        public ViewHolder(View view){
            tvMenu       = (TextView) view.findViewById(R.id.tvMenu);
            ivMenuSelect = (ImageView) view.findViewById(R.id.ivMenuSelected);
            view.setTag(this);
        }
    }
}
