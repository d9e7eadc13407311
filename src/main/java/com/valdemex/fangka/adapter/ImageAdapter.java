/*
 * Shows a list of local images for picking. Each row loads a picture from its item's file path and
 * sets a checkbox from the item's selected flag. Rows are recycled through a tagged ViewHolder,
 * and every bind resets both the checkbox and the image. Without that reset, a reused row would
 * keep the previous item's state.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemMomentsSharePic;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    private List<ItemMomentsSharePic> picList;
    private ArrayList<String> filePaths;

    /**
     * RGB_565 uses 2 bytes per pixel instead of the 4 bytes of ARGB_8888, which halves the memory
     * per decoded bitmap. Images are cached in memory only, because no disk cache is configured
     * here.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .build();

    public ImageAdapter(Context context, List picList, ArrayList<String> filePaths) {
        this.context = context;
        this.picList = picList;
        this.filePaths = filePaths;
    }

    @Override
    public int getCount() {
        return picList.size();
    }

    @Override
    public Object getItem(int i) {
        return picList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check_image, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The checkbox is set explicitly in both cases, so a recycled row that was checked for an
        // earlier item is cleared for an unselected one.
        if (picList.get(position).isSelected()) {
            viewHolder.cbImage.setChecked(true);
        } else {
            viewHolder.cbImage.setChecked(false);
        }

        // The placeholder drawable is set before the asynchronous load starts, so a reused row
        // does not briefly show the previous item's picture.
        viewHolder.ivImage.setImageResource(R.drawable.imgbg);
        ImageLoader.getInstance().displayImage("file:///"+picList.get(position).getFilePath(), viewHolder.ivImage, options);
        return convertView;
    }

    class ViewHolder {
        ImageView ivImage;
        CheckBox cbImage;
        public ViewHolder(View view) {
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            cbImage = (CheckBox) view.findViewById(R.id.cbImage);
            view.setTag(this);
        }
    }
}
