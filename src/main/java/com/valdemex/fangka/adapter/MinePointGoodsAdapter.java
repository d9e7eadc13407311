/*
 * Shows a grid of goods redeemable with points and compares each price with the user's balance.
 * The balance is parsed once in the constructor and then shared by every cell and click. A cell
 * shows the name, the required points and a cover image, and adds a shortfall line only when the
 * balance is below the price. Tapping a cell starts MinePointDetailActivity with the balance, the
 * price, the goods id and the cover URL as extras.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.activity.MinePointDetailActivity;
import com.valdemex.fangka.entity.ItemMinePointGoods;

import java.util.List;

/**
 * 积分兑换商品宫格：图片、名称、所需积分，积分不足时显示差额。点击打开兑换详情
 */
public class MinePointGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<ItemMinePointGoods> list;
    /**
     * The user's points as parsed at construction. Nothing else assigns this field, so a changed
     * balance needs a new adapter.
     */
    private int point;

    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading).showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();

    /**
     * userPoint 来自 intent，可能为空，此时按 0 积分处理
     */
    public MinePointGoodsAdapter(Context context, List<ItemMinePointGoods> list, String userPoint) {
        this.context = context;
        this.list = list;
        // Non-numeric text such as "12.5" or an empty string also falls back to 0, because
        // parseInt throws NumberFormatException for it.
        try {
            this.point = Integer.parseInt(userPoint);
        } catch (NumberFormatException e) {
            this.point = 0;
        }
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_point_goods, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener below can capture this row's item.
        final ItemMinePointGoods item = list.get(position);
        holder.tvGoodsName.setText(item.getGoodsName());
        holder.tvGoodsPoint.setText(String.format(context.getString(R.string.mine_point_goods_point), item.getIntegrate()));
        // Example: with 300 points and a price of 500, the shortfall text receives 500 - 300 =
        // 200. At exactly 500 points the test is false and the line is hidden.
        if (point < item.getIntegrate()) {
            holder.tvLackPoint.setVisibility(View.VISIBLE);
            holder.tvLackPoint.setText(String.format(context.getString(R.string.mine_point_lack_point), item.getIntegrate() - point));
        } else {
            // Hidden explicitly because a recycled cell may still show the shortfall from its
            // previous row.
            holder.tvLackPoint.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(item.getCoverPhoto(), holder.ivGoods, options);
        // A new listener replaces the previous row's listener on every bind, so the extras always
        // describe the item now shown.
        holder.rlGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MinePointDetailActivity.class);
                intent.putExtra("point", point);
                intent.putExtra("goodsPoint", item.getIntegrate());
                intent.putExtra("exchangeId", item.getId());
                intent.putExtra("picUrl", item.getCoverPhoto());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        RelativeLayout rlGoods;
        ImageView ivGoods;
        TextView tvGoodsName;
        TextView tvGoodsPoint;
        TextView tvLackPoint;

        public ViewHolder(View view) {
            rlGoods = (RelativeLayout) view.findViewById(R.id.rlGoods);
            ivGoods = (ImageView) view.findViewById(R.id.ivGoods);
            tvGoodsName = (TextView) view.findViewById(R.id.tvGoodsName);
            tvGoodsPoint = (TextView) view.findViewById(R.id.tvGoodsPoint);
            tvLackPoint = (TextView) view.findViewById(R.id.tvLackPoint);
            view.setTag(this);
        }
    }
}
