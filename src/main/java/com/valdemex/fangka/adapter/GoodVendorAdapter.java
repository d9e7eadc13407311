/*
 * A grid adapter showing each ItemVendorCollect as an image loaded with Universal Image Loader
 * above the vendor name. Cells are recycled through a ViewHolder stored in the cell's tag by its
 * constructor. The list must be non-null, because getCount reads its size directly.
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
import com.valdemex.fangka.entity.ItemVendorCollect;

import java.util.List;

/**
 * 发现页优质商家宫格（3 列，每格 130dp）：图片加商家名
 */
public class GoodVendorAdapter extends BaseAdapter {
    private Context context;
    private List<ItemVendorCollect> list;

    /**
     * Images are cached in memory and on disk, decoded as RGB_565, and replaced by the loading
     * icon while loading, on failure and for an empty URL. Unlike the avatar adapters, no rounding
     * displayer is set, so images show with square corners.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading).showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();

    public GoodVendorAdapter(Context context, List<ItemVendorCollect> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_good_vendor, parent, false);
            // The holder stores itself as the cell's tag, which the recycled branch relies on.
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvVendorName.setText(list.get(position).getVendorName());
        // Loading is asynchronous and tied to the holder's ImageView, so a reused cell ends up
        // with this position's picture.
        ImageLoader.getInstance().displayImage(list.get(position).getPic(), holder.ivVendor, options);
        return convertView;
    }

    class ViewHolder {
        ImageView ivVendor;
        TextView tvVendorName;

        public ViewHolder(View view) {
            ivVendor = (ImageView) view.findViewById(R.id.ivVendor);
            tvVendorName = (TextView) view.findViewById(R.id.tvVendorName);
            view.setTag(this);
        }
    }
}
