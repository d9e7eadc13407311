/*
 * A RecyclerView adapter that lists groups by name and reports taps to the OnClickListener given
 * at construction. The list starts empty and grows only through addData, which appends and redraws
 * every row. Each holder installs its click handler once, when it is created, and looks up the
 * tapped group only when the click happens. The handler then passes that group's name and groupsid
 * to the listener.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectAdapter extends RecyclerView.Adapter<GroupSelectAdapter.ViewHolder> {

    private Context context;
    private List<ItemGroup> list = new ArrayList<>();
    private OnClickListener listener;

    public GroupSelectAdapter(Context context, OnClickListener onClickListener) {
        this.context = context;
        listener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvName.setText(list.get(position).getGroup_name());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends without checking for duplicates, so adding the same batch twice shows every group
     * twice. notifyDataSetChanged then rebinds all rows, not just the new ones.
     */
    public void addData(List<ItemGroup> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        FrameLayout flGroup;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            flGroup = (FrameLayout) itemView.findViewById(R.id.flGroup);

            // The handler is attached once per holder rather than on every bind, so it must not
            // capture a position. Instead it asks for getAdapterPosition at click time, which
            // gives the row's current place after it has been rebound to another group.
            flGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemGroup itemGroup = list.get(getAdapterPosition());
                    listener.click(itemGroup.getGroup_name(), itemGroup.getGroupsid());
                }
            });
        }
    }

    public interface OnClickListener{
        /**
         * Receives the group's name and its groupsid as code.
         */
        void  click(String name, String code);
    }
}
