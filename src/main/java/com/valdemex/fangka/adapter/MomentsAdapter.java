/*
 * Renders community posts: avatar, name, text, time, a grid of photos, the names of users who
 * liked the post, and a comment count. Photo rows are rebuilt from scratch on every bind, three
 * ImageViews per horizontal LinearLayout. Each photo opens PhotoGalleryActivity with the whole
 * photo list and its own index. updateList swaps the list reference and the caller then refreshes;
 * a comment tap passes the row position to comment, a hook that does nothing unless a subclass
 * overrides it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valdemex.fangka.R;
import com.valdemex.fangka.activity.PhotoGalleryActivity;
import com.valdemex.fangka.entity.ItemMoments;
import com.valdemex.fangka.entity.ItemThumb;
import com.valdemex.fangka.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区动态列表：头像、昵称、内容、图片（每行 3 张，点击打开 PhotoGalleryActivity）、
 * 发布时间、点赞人和评论数。评论按钮调用 comment(position)，由使用方重写
 */
public class MomentsAdapter extends BaseAdapter {
    private Context context;
    private List<ItemMoments> list;

    /**
     * Options for post photos: memory and disk cache, RGB_565, and the loading drawable for every
     * placeholder state.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading).showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();

    /**
     * Avatar options show the default head drawable as the placeholder and draw the bitmap with a
     * 90-pixel corner radius via RoundedBitmapDisplayer.
     */
    DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_user_head_default)
            .showImageOnFail(R.drawable.icon_user_head_default)
            .showImageForEmptyUri(R.drawable.icon_user_head_default)
            .displayer(new RoundedBitmapDisplayer(90))
            .build();

    public MomentsAdapter(Context context, List<ItemMoments> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 只替换引用，调用方随后调用 notifyDataSetChanged
     */
    public void updateList(List<ItemMoments> list) {
        // getCount and getView read this field, so the new list takes effect at the next refresh.
        this.list = list;
    }

    /**
     * 评论按钮的回调，默认不做任何事
     */
    protected void comment(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_moments, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemMoments item = list.get(position);
        holder.tvUserName.setText(item.getUserName());
        holder.tvContent.setText(item.getContent());
        holder.tvTime.setText(item.getTime());
        ImageLoader.getInstance().displayImage(item.getUserPhoto(), holder.ivUserPhoto, headOptions);

        // 图片每行 3 张
        holder.llPhotos.removeAllViews();
        // Copied into an ArrayList because putStringArrayListExtra requires that type. Every
        // photo's listener in this row shares this one copy.
        final ArrayList<String> photos = new ArrayList<>(item.getPhotoList());
        // Sets 80dp squares with 5dp gaps, converted to pixels once per bind for the LayoutParams.
        int size = DensityUtil.dip2px(80);
        int margin = DensityUtil.dip2px(5);
        LinearLayout row = null;
        for (int i = 0; i < photos.size(); i++) {
            // Indexes 0, 3, 6 and so on start a new row, so 7 photos give rows of 3, 3 and 1. row
            // is assigned when i is 0, so it is set before the first addView.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                holder.llPhotos.addView(row);
            }
            ImageView ivPhoto = new ImageView(context);
            ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Only right and bottom margins are set, which spaces cells apart and from the row
            // below without a left offset.
            params.setMargins(0, 0, margin, margin);
            row.addView(ivPhoto, params);
            ImageLoader.getInstance().displayImage(photos.get(i), ivPhoto, options);
            // A copy of the loop index, because the anonymous listener can capture only
            // effectively final locals.
            final int index = i;
            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PhotoGalleryActivity.class);
                    intent.putStringArrayListExtra("photoUrl", photos);
                    // The gallery receives the full list plus the tapped index; for example,
                    // tapping the fifth photo sends 4.
                    intent.putExtra("position", index);
                    context.startActivity(intent);
                }
            });
        }

        // 点赞人 "A, B"
        List<ItemThumb> thumbs = item.getThumbList();
        // A null list and an empty list both hide the line. Likers A, B and C are joined as "A, B,
        // C" after the prefix.
        if (thumbs != null && thumbs.size() > 0) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < thumbs.size(); i++) {
                // The separator goes before every name except the first, so there is no trailing
                // comma.
                if (i > 0) {
                    names.append(", ");
                }
                names.append(thumbs.get(i).getUserName());
            }
            holder.tvLike.setText("赞 " + names);
            holder.tvLike.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly so a recycled row does not keep the previous post's likers.
            holder.tvLike.setVisibility(View.GONE);
        }

        holder.tvComment.setText("评论 " + item.getCommentsCount());
        // Rebound on every bind so the captured position matches the row now shown.
        holder.tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView ivUserPhoto;
        TextView tvUserName;
        TextView tvContent;
        TextView tvTime;
        LinearLayout llPhotos;
        TextView tvLike;
        TextView tvComment;

        public ViewHolder(View view) {
            ivUserPhoto = (ImageView) view.findViewById(R.id.ivUserPhoto);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            llPhotos = (LinearLayout) view.findViewById(R.id.llPhotos);
            tvLike = (TextView) view.findViewById(R.id.tvLike);
            tvComment = (TextView) view.findViewById(R.id.tvComment);
            view.setTag(this);
        }
    }
}
