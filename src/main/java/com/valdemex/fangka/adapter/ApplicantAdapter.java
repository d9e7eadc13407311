/*
 * A ListView adapter showing one row per ItemActivityApplicant: a round avatar loaded with
 * Universal Image Loader, the nickname and the sign-up time. Rows are recycled through a
 * ViewHolder whose constructor stores itself in the row's tag, so getView can read it back from
 * convertView. A null list counts as empty.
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
import com.valdemex.fangka.entity.ItemActivityApplicant;

import java.util.List;

/**
 * 活动报名人列表：圆形头像、昵称、报名时间
 */
public class ApplicantAdapter extends BaseAdapter {
    private Context context;
    private List<ItemActivityApplicant> list;

    /**
     * Avatars are cached in memory and on disk and decoded as RGB_565, which uses half the memory
     * of ARGB_8888. The default head image shows while loading, on failure and for an empty URL.
     * Corners are rounded with a 90-pixel radius, which draws a full circle when the image side is
     * at most 180 pixels.
     */
    DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_user_head_default)
            .showImageOnFail(R.drawable.icon_user_head_default)
            .showImageForEmptyUri(R.drawable.icon_user_head_default)
            .displayer(new RoundedBitmapDisplayer(90))
            .build();

    public ApplicantAdapter(Context context, List<ItemActivityApplicant> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the ListView shows nothing instead of failing.
        return list == null ? 0 : list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_applicant, parent, false);
            // Creating the holder also stores it in the row's tag; the else branch depends on
            // that.
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemActivityApplicant item = list.get(position);
        holder.tvNickName.setText(item.getNickName());
        holder.tvCreateTime.setText(item.getCreateTime());
        // The load runs asynchronously and is tied to this ImageView, so when the row is reused
        // the newer URL replaces the pending one.
        ImageLoader.getInstance().displayImage(item.getPic(), holder.ivHead, headOptions);
        return convertView;
    }

    class ViewHolder {
        ImageView ivHead;
        TextView tvNickName;
        TextView tvCreateTime;

        public ViewHolder(View view) {
            ivHead = (ImageView) view.findViewById(R.id.ivHead);
            tvNickName = (TextView) view.findViewById(R.id.tvNickName);
            tvCreateTime = (TextView) view.findViewById(R.id.tvCreateTime);
            view.setTag(this);
        }
    }
}
