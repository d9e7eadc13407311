/*
 * Binds a list of ItemActivities to rows showing title, time, join count and cover image, using a
 * ViewHolder stored as each row's tag so recycled rows skip the view lookups. Each row's button
 * opens ActivitiesDetailActivity with that item's activityId.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.valdemex.fangka.activity.ActivitiesDetailActivity;
import com.valdemex.fangka.entity.ItemActivities;

import java.util.List;

public class ActivitiesAdapter extends BaseAdapter {
    private List<ItemActivities> list;
    private Context context;
    private LayoutInflater inflater;

    public ActivitiesAdapter(Context context, List list){
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the backing list; the ListView shows the new items after notifyDataSetChanged is
     * called.
     */
    public void updateList(List list){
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
        // The row id is just the position, so it changes whenever items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_activities,null);
            holder = new ViewHolder(convertView);
        }else holder = (ViewHolder) convertView.getTag();

        holder.tvActivityTitle.setText(list.get(position).getActivityName());
        holder.tvActivityTime.setText(list.get(position).getActivityTime());
        // The join count is followed by a localised suffix, for example 12 followed by the
        // activities_joinCount string.
        holder.tvActivitiesEnter.setText(list.get(position).getJoinCount() +
                context.getString(R.string.activities_joinCount));
        // The listener is replaced on every bind because a recycled row would otherwise open the
        // activity for the position it showed before.
        holder.btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context,ActivitiesDetailActivity.class);
                intent.putExtra("activityId",list.get(position).getActivityId());
                context.startActivity(intent);
            }
        });
        // Loads the cover asynchronously through the shared ImageLoader with the options below.
        ImageLoader.getInstance().displayImage(list.get(position).getCoverPhoto(), holder.ivActivitiesItem,options);
        return convertView;
    }
    /**
     * Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel instead
     * of four; loading, failure and an empty URI all show the same loading icon.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading).showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();
    class ViewHolder {
        TextView tvActivityTitle;
        TextView tvActivitiesEnter;
        TextView tvActivityTime;
        ImageView ivActivitiesItem;
        Button btnEnter;
        public ViewHolder(View view) {
            tvActivityTitle = (TextView) view.findViewById(R.id.tvActivityTitle);
            tvActivitiesEnter = (TextView) view.findViewById(R.id.tvActivitiesEnter);
            tvActivityTime = (TextView) view.findViewById(R.id.tvActivityTime);
            ivActivitiesItem = (ImageView) view.findViewById(R.id.ivActivitiesItem);
            btnEnter = (Button) view.findViewById(R.id.btnEnter);
            view.setTag(this);
        }
    }
}
