/*
 * RecyclerView adapter for a grid of image URLs: each cell loads its URL through Universal Image
 * Loader, and tapping a cell passes that URL to PhotoViewActivity.launch. The listener is attached
 * once, when the holder is created, and finds its URL from the holder's current adapter position,
 * so it stays correct as holders are rebound.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.activity.PhotoViewActivity;

import java.util.List;

/**
 * 报修详情图片宫格。点击图片用 PhotoViewActivity 查看大图
 */
public class PicAdapter extends RecyclerView.Adapter<PicAdapter.ViewHolder> {

    private Context context;
    private List<String> list;

    /**
     * Images are cached in memory and on disk and decoded as RGB_565, with the loading drawable
     * for all placeholder states.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading).showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();

    public PicAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding only swaps the image, because the click listener is already in place from the
        // holder's constructor.
        ImageLoader.getInstance().displayImage(list.get(position), holder.ivPic, options);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPic = (ImageView) itemView.findViewById(R.id.ivPic);
            // Set once per holder rather than per bind. getAdapterPosition at tap time maps the
            // recycled holder to the item it currently shows.
            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoViewActivity.launch(context, list.get(getAdapterPosition()));
                }
            });
        }
    }
}
