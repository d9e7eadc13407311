/*
 * Lists past point redemptions, each row with the cover image, the points spent and a record
 * number built from the item id. The points use the same format resource as the goods grid. Rows
 * are recycled with a ViewHolder kept in the tag, and the list is the caller's own object, held by
 * reference.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemPointGoods;

import java.util.List;

/**
 * 积分兑换记录：商品图片、所用积分、记录编号
 */
public class MinePointHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<ItemPointGoods> list;

    /**
     * Same cache and placeholder setup as the other image adapters. RGB_565 halves bitmap memory
     * but drops the alpha channel.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading).showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();

    public MinePointHistoryAdapter(Context context, List<ItemPointGoods> list) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated view gets a ViewHolder; the else branch relies on that holder
        // already being in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_point_history, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemPointGoods item = list.get(position);
        // getIntegrate fills the format argument of mine_point_goods_point, so the resource
        // decides the wording around the number.
        holder.tvGoodsPoint.setText(String.format(context.getString(R.string.mine_point_goods_point), item.getIntegrate()));
        // The id is appended by string concatenation after a fixed inline label, so any id type
        // prints through its toString.
        holder.tvRecordId.setText("记录编号：" + item.getId());
        ImageLoader.getInstance().displayImage(item.getCoverPhoto(), holder.ivGoods, options);
        return convertView;
    }

    class ViewHolder {
        ImageView ivGoods;
        TextView tvGoodsPoint;
        TextView tvRecordId;

        public ViewHolder(View view) {
            ivGoods = (ImageView) view.findViewById(R.id.ivGoods);
            tvGoodsPoint = (TextView) view.findViewById(R.id.tvGoodsPoint);
            tvRecordId = (TextView) view.findViewById(R.id.tvRecordId);
            view.setTag(this);
        }
    }
}
