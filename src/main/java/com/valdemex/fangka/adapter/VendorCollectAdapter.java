/*
 * Lists a user's collected vendors. Each row loads the vendor picture through Universal Image
 * Loader and fills in the name, brief and collection time. The caller's list is held by reference,
 * so rows reflect that list at each redraw, and views are recycled with a ViewHolder kept in their
 * tag.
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
 * 商家收藏列表：图片、商家名、简介、收藏时间
 */
public class VendorCollectAdapter extends BaseAdapter {
    private Context context;
    private List<ItemVendorCollect> list;

    /**
     * Pictures are cached in memory and on disk and decoded as RGB_565, with the loading drawable
     * for loading, failure and empty URI.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading).showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();

    public VendorCollectAdapter(Context context, List<ItemVendorCollect> list) {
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
        // A new view gets its holder here; later reuse reads the holder back from the tag set in
        // its constructor.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vendor_collect, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemVendorCollect item = list.get(position);
        holder.tvVendorName.setText(item.getVendorName());
        holder.tvBrief.setText(item.getBrief());
        holder.tvCreateTime.setText(item.getCreateTime());
        // Passing the recycled ImageView lets the loader replace any earlier request bound to it
        // and show this row's picture.
        ImageLoader.getInstance().displayImage(item.getPic(), holder.ivVendor, options);
        return convertView;
    }

    class ViewHolder {
        ImageView ivVendor;
        TextView tvVendorName;
        TextView tvBrief;
        TextView tvCreateTime;

        public ViewHolder(View view) {
            ivVendor = (ImageView) view.findViewById(R.id.ivVendor);
            tvVendorName = (TextView) view.findViewById(R.id.tvVendorName);
            tvBrief = (TextView) view.findViewById(R.id.tvBrief);
            tvCreateTime = (TextView) view.findViewById(R.id.tvCreateTime);
            // This tag is what getView reads back when the view is recycled.
            view.setTag(this);
        }
    }
}
