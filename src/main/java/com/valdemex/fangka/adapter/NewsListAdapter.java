/*
 * Shows news rows with a cover image and a title. Tapping a row starts WebActivity with the item's
 * detail URL and title as the linkUrl and title extras. PartyListAdapter reuses this class
 * unchanged. The list is the caller's, held by reference, and views are recycled with a ViewHolder
 * kept in the tag.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.activity.WebActivity;
import com.valdemex.fangka.entity.ItemNewsList;

import java.util.List;

/**
 * 新闻列表：封面加标题。点击一行用 WebActivity 打开该新闻的详情页
 */
public class NewsListAdapter extends BaseAdapter {
    private Context context;
    private List<ItemNewsList> list;

    /**
     * Covers are cached in memory and on disk and decoded as RGB_565, with the loading drawable
     * for loading, failure and empty URI.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading).showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();

    public NewsListAdapter(Context context, List<ItemNewsList> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is created only on inflate; recycled views already carry it in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvNewsName.setText(list.get(position).getNewsName());
        ImageLoader.getInstance().displayImage(list.get(position).getCoverPhoto(), holder.ivCover, options);
        // The listener is set on the whole row and replaced on every bind, so a recycled row opens
        // the article it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                // The item is looked up at tap time with the captured position, so it reads
                // whatever sits at that index when the row is tapped.
                intent.putExtra("linkUrl", list.get(position).getDetailUrl());
                intent.putExtra("title", list.get(position).getNewsName());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView ivCover;
        TextView tvNewsName;

        public ViewHolder(View view) {
            ivCover = (ImageView) view.findViewById(R.id.ivCover);
            tvNewsName = (TextView) view.findViewById(R.id.tvNewsName);
            view.setTag(this);
        }
    }
}
