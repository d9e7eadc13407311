/*
 * Binds a list of vendor evaluations to list rows, one inflated item_user_comment row per entry,
 * showing name, content, time and an avatar loaded through the shared ImageLoader. The adapter
 * keeps the caller's list by reference, not a copy, so getCount and getView read whatever that
 * list holds when they are called, and updateList only swaps the reference. Rows are recycled
 * through a ViewHolder stored in each row's tag, so the findViewById lookups run once per inflated
 * row rather than once per bind.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemVendorEvaluate;

import java.util.List;

/**
 * 商家评价列表
 */
public class VendorEvaluateListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must be non-null before the adapter is attached, since getCount calls size() on it.
     */
    private List<ItemVendorEvaluate> list;

    /**
     * Shared by every row: images are cached in memory and on disk and decoded as RGB_565 at two
     * bytes per pixel. The default head icon shows while loading, on failure and for an empty URI,
     * and corners are rounded with radius 90.
     */
    DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_user_head_default)
            .showImageOnFail(R.drawable.icon_user_head_default)
            .showImageForEmptyUri(R.drawable.icon_user_head_default)
            .displayer(new RoundedBitmapDisplayer(90))
            .build();

    public VendorEvaluateListAdapter(Context context, List<ItemVendorEvaluate> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 只替换引用，调用方随后调用 notifyDataSetChanged
     */
    public void updateList(List<ItemVendorEvaluate> list) {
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
        // The position doubles as the ID, so an item's ID changes when the list is reordered or
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle. The new holder tags itself onto the
        // row in its constructor, which lets the else branch read it back later.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_comment, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemVendorEvaluate item = list.get(position);
        holder.tvUserName.setText(item.getUserName());
        holder.tvContent.setText(item.getContents());
        holder.tvTime.setText(item.getCommentTime());
        // Called on every bind, including recycled rows, so each row requests the avatar of its
        // current item.
        ImageLoader.getInstance().displayImage(item.getUserIcon(), holder.ivUserPhoto, headOptions);
        return convertView;
    }

    class ViewHolder {
        ImageView ivUserPhoto;
        TextView tvUserName;
        TextView tvContent;
        TextView tvTime;

        public ViewHolder(View view) {
            ivUserPhoto = (ImageView) view.findViewById(R.id.ivUserPhoto);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            // Required, because getView casts getTag() back to ViewHolder for recycled rows.
            view.setTag(this);
        }
    }
}
