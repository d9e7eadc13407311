/*
 * Lists goods that can be exchanged for points against a points value fixed at construction. Each
 * row shows the item's point cost and cover photo, plus a shortfall message when that value is
 * below the cost. Tapping a row starts MinePointDetailActivity with the points value, the item's
 * cost, its id and its picture URL as extras. updateList swaps the goods list without notifying
 * the view and leaves the points value unchanged.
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
import com.valdemex.fangka.entity.ItemPointGoods;

import java.util.List;

public class MinePointAdapter extends BaseAdapter {
    private Context context;
    private List<ItemPointGoods> goodsList;
    /**
     * Set only in the constructor and never changed by updateList. It is compared with every
     * item's cost and passed on to the detail screen.
     */
    private int point;

    private LayoutInflater inflater;
    /**
     * Images are cached in memory and on disk and decoded as RGB_565. The icon_loading drawable
     * covers loading, failure and empty URLs, so a reused row does not show the previous cover
     * photo.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            // 设置图片的解码类型
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading)
            .showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();

    public MinePointAdapter(Context context, List list, int point) {
        this.context = context;
        this.goodsList = list;
        this.point = point;
    }

    /**
     * Replaces the reference only; the caller must call notifyDataSetChanged, and the points value
     * stays as it was.
     */
    public void updateList(List list) {
        this.goodsList = list;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_mine_point, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The shortfall is the item's cost minus the points value. For example, with point 120 and
        // cost 200, the value 80 is formatted into mine_point_lack_point. At point 200 or more the
        // message is hidden, so an exact match counts as enough. The else branch hides the view
        // explicitly because a recycled row may have left it visible.
        if (point < goodsList.get(position).getIntegrate()) {
            viewHolder.tvLackPoint.setVisibility(View.VISIBLE);
            viewHolder.tvLackPoint.setText(String.format(context.getString(R.string.mine_point_lack_point), goodsList.get(position).getIntegrate() - point));
        } else {
            viewHolder.tvLackPoint.setVisibility(View.GONE);
        }
        viewHolder.tvGoodsPoint.setText(String.format(context.getString(R.string.mine_point_goods_point), goodsList.get(position).getIntegrate()));

        ImageLoader.getInstance().displayImage(goodsList.get(position).getCoverPhoto(), viewHolder.ivExchangeGoods, options);

        // The listener is replaced on every bind, so it captures the current position and reads
        // that item's data at tap time.
        viewHolder.rlGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MinePointDetailActivity.class);
                // The detail screen receives the values under the keys "point", "goodsPoint",
                // "exchangeId" and "picUrl", so renaming a key here changes what it can read.
                intent.putExtra("point", point);
                intent.putExtra("goodsPoint", goodsList.get(position).getIntegrate());
                intent.putExtra("exchangeId", goodsList.get(position).getId());
                intent.putExtra("picUrl", goodsList.get(position).getCoverPhoto());
                // Starting an activity from a context that is not an Activity, without
                // FLAG_ACTIVITY_NEW_TASK, throws an exception, so this adapter needs an Activity
                // as its context.
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView ivExchangeGoods;
        TextView tvGoodsPoint;
        TextView tvLackPoint;
        RelativeLayout rlGoods;

        public ViewHolder(View view) {
            ivExchangeGoods = (ImageView) view.findViewById(R.id.ivExchangeGoods);
            tvGoodsPoint = (TextView) view.findViewById(R.id.tvGoodsPoint);
            tvLackPoint = (TextView) view.findViewById(R.id.tvLackPoint);
            rlGoods = (RelativeLayout) view.findViewById(R.id.rlGoods);
            view.setTag(this);
        }
    }
}
