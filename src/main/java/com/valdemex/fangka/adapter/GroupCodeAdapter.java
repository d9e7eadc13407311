/*
 * A RecyclerView adapter that shows each ItemGroupCode's value as a row. A tap passes that item's
 * value and codesid to the OnClickListener given at construction. The list is kept by reference,
 * so items the caller appends show up once the caller notifies the adapter.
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
import com.valdemex.fangka.entity.ItemGroupCode;

import java.util.List;

/**
 * 常用码组列表。列表由调用方持有并追加，点击一行把码组名和码组 ID 交给监听器
 */
public class GroupCodeAdapter extends RecyclerView.Adapter<GroupCodeAdapter.ViewHolder> {

    private Context context;
    /**
     * Shared with the caller rather than copied; any change to it must be followed by a notify
     * call for the view to stay in step.
     */
    private List<ItemGroupCode> list;
    private OnClickListener listener;

    public GroupCodeAdapter(Context context, List<ItemGroupCode> list, OnClickListener onClickListener) {
        this.context = context;
        this.list = list;
        listener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_code, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the value is bound; the click handler reads codesid from the list at tap time.
        holder.tvName.setText(list.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        FrameLayout flCode;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            flCode = (FrameLayout) itemView.findViewById(R.id.flCode);
            // The listener is attached once per holder. It looks up the item by getAdapterPosition
            // when clicked, so it follows the row's current position rather than the one at bind
            // time.
            flCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemGroupCode item = list.get(getAdapterPosition());
                    // The value is passed as name and codesid as code.
                    listener.click(item.getValue(), item.getCodesid());
                }
            });
        }
    }

    public interface OnClickListener {
        /**
         * name 为码组名（如 "1-2-3"），code 为码组 ID
         */
        void click(String name, String code);
    }
}
