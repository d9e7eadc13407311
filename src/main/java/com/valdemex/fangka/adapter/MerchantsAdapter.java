/*
 * Lists merchants, where each row shows a title, a brief description and a cover photo loaded by
 * URL, plus an enter button. Rows are recycled through a ViewHolder stored as the view's tag.
 * Every call to getView rebinds all the text, the image and the button handler to the current
 * position. Pressing the button calls enterDetail with that position, and since enterDetail has an
 * empty body here, the button does nothing unless a subclass overrides it.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemMerchants;

import java.util.List;

public class MerchantsAdapter extends BaseAdapter {
    private Context context;
    private List<ItemMerchants> list;

    private LayoutInflater inflater;
    /**
     * Images are cached in memory and on disk and decoded as RGB_565 to halve the bitmap memory.
     * The icon_loading drawable is shown while loading, after a failure and for an empty URL, so a
     * reused row shows the placeholder rather than the previous merchant's photo.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            // 设置图片的解码类型
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading)
            .showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();
    public MerchantsAdapter(Context context, List<ItemMerchants> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_merchants, null);
            viewHolder = new ViewHolder(convertView);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvMerchantsItemTitle.setText(list.get(position).getItemTitle());
        viewHolder.tvMerchantsItemDetail.setText(list.get(position).getBrief());
        // A new listener is set on every bind and replaces the old one. That way a recycled button
        // reports the position it now shows, not the one it was first created for.
        viewHolder.btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterDetail(position);
            }
        });
        ImageLoader.getInstance().displayImage(list.get(position).getCoverPhoto(), viewHolder.ivMerchantsItem, options);
        return convertView;
    }

    protected void enterDetail(int position) {
    }

    class ViewHolder {
        TextView tvMerchantsItemTitle;
        TextView tvMerchantsItemDetail;
        ImageView ivMerchantsItem;
        Button btnEnter;

        public ViewHolder(View view) {
            tvMerchantsItemTitle = (TextView) view.findViewById(R.id.tvMerchantsItemTitle);
            // The detail text view is looked up by the id tvMerchantsDetail, which differs from
            // the field's name.
            tvMerchantsItemDetail = (TextView) view.findViewById(R.id.tvMerchantsDetail);
            ivMerchantsItem = (ImageView) view.findViewById(R.id.ivMerchantsItem);
            btnEnter = (Button) view.findViewById(R.id.btnEnter);
            view.setTag(this);
        }
    }
}
