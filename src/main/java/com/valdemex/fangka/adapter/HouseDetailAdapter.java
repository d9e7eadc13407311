/*
 * Fills a grid of facility cells, each with a name and an icon loaded asynchronously through
 * Universal Image Loader. The caller's list is held by reference, so the cells reflect whatever
 * that list holds when the grid asks for them. Each cell view is recycled together with a
 * ViewHolder kept in its tag.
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
import com.valdemex.fangka.entity.ItemHouseDetail;

import java.util.List;

/**
 * 房屋配套设施宫格：图标加名称
 */
public class HouseDetailAdapter extends BaseAdapter {
    private Context context;
    private List<ItemHouseDetail> list;

    /**
     * Shared by every cell: images are cached in memory and on disk and decoded as RGB_565, which
     * uses 2 bytes per pixel instead of 4 for ARGB_8888. The loading drawable is shown while
     * loading, on failure and for an empty URI.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading).showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();

    public HouseDetailAdapter(Context context, List<ItemHouseDetail> list) {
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
        // A new view gets a ViewHolder that tags itself onto it. The getTag cast in the else
        // branch works only because every recycled view first came through this branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_house_detail, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(list.get(position).getName());
        // Passing the recycled ImageView lets the loader replace whatever request was bound to it
        // for an earlier row.
        ImageLoader.getInstance().displayImage(list.get(position).getIcon(), holder.ivIcon, options);
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvName;

        public ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            tvName = (TextView) view.findViewById(R.id.tvName);
            view.setTag(this);
        }
    }
}
