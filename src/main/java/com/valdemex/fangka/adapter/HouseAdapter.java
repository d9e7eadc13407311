/*
 * A ListView adapter that shows each ItemHouse with a cover image, title, brief, price with its
 * unit, and creation time. Rows are recycled through a ViewHolder stored in the row's tag.
 * updateList swaps the backing list so the same adapter can switch between listings.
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
import com.valdemex.fangka.entity.ItemHouse;

import java.util.List;

/**
 * 房屋出售/出租列表：封面、标题、简介、价格加单位、发布时间
 */
public class HouseAdapter extends BaseAdapter {
    private Context context;
    private List<ItemHouse> list;

    /**
     * Covers are cached in memory and on disk, decoded as RGB_565, and show the loading icon while
     * loading, on failure and for an empty URL.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading).showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();

    public HouseAdapter(Context context, List<ItemHouse> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 只替换引用（出售/出租切换），调用方随后调用 notifyDataSetChanged
     */
    public void updateList(List<ItemHouse> list) {
        // getCount and getView read whichever list is assigned here the next time the ListView
        // lays out its rows.
        this.list = list;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, including any list passed to updateList.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_house, parent, false);
            // The holder constructor sets itself as the row's tag, which the else branch reads
            // back.
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemHouse item = list.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvBrief.setText(item.getBrief());
        // Price and unit are joined with no separator; for example, a price of "3000" and a unit
        // of "/月" show as "3000/月".
        holder.tvPrice.setText(item.getPrice() + item.getUnit());
        holder.tvCreateTime.setText(item.getCreateTime());
        // The asynchronous load is tied to the holder's ImageView, so a recycled row ends up with
        // this item's cover.
        ImageLoader.getInstance().displayImage(item.getCoverPhoto(), holder.ivCover, options);
        return convertView;
    }

    class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvBrief;
        TextView tvPrice;
        TextView tvCreateTime;

        public ViewHolder(View view) {
            ivCover = (ImageView) view.findViewById(R.id.ivCover);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvBrief = (TextView) view.findViewById(R.id.tvBrief);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            tvCreateTime = (TextView) view.findViewById(R.id.tvCreateTime);
            view.setTag(this);
        }
    }
}
