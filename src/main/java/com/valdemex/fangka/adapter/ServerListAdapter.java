/*
 * RecyclerView adapter for service orders that owns its list: clear empties it and addData appends
 * a page, each followed by a full refresh. Rows show the reasons, the status and the time. A tap
 * on a row sends that order's repair id to the listener given to the constructor, through the
 * OnClickListener interface declared here.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemServerList;

import java.util.ArrayList;
import java.util.List;

/**
 * 报修/服务/投诉单列表。点击一行把该单的 repairId 交给监听器
 */
public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ViewHolder> {

    private Context context;
    /**
     * Created here and changed only through clear and addData, so the adapter never holds a list
     * object passed in by the caller.
     */
    private List<ItemServerList> list = new ArrayList<>();
    private OnClickListener listener;

    public ServerListAdapter(Context context, OnClickListener onClickListener) {
        this.context = context;
        listener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_server_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemServerList item = list.get(position);
        holder.tvReasons.setText(item.getReasons());
        // The status follows a fixed label, and its value comes from getRepair_info.
        holder.tvStatus.setText("处理状态：" + item.getRepair_info());
        holder.tvTime.setText(item.getTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 刷新前清空
     */
    public void clear() {
        list.clear();
        // notifyDataSetChanged redraws every row; no range notifications are used.
        notifyDataSetChanged();
    }

    /**
     * 追加一页
     */
    public void addData(List<ItemServerList> data) {
        // New items go to the end, so rows appear in the order the pages are added.
        list.addAll(data);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llServer;
        TextView tvReasons;
        TextView tvStatus;
        TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            llServer = (LinearLayout) itemView.findViewById(R.id.llServer);
            tvReasons = (TextView) itemView.findViewById(R.id.tvReasons);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            // Set once per holder. getAdapterPosition at tap time finds the order that is
            // currently bound.
            llServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.click(list.get(getAdapterPosition()).getRepairId());
                }
            });
        }
    }

    /**
     * Callback for row taps, which receives the tapped order's repair id.
     */
    public interface OnClickListener {
        void click(String id);
    }
}
