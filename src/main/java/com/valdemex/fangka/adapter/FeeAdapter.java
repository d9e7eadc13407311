/*
 * A ListView adapter that fills each row from an ItemFee: kind, month, amount with a unit suffix,
 * and date. Rows are recycled through a ViewHolder kept in the row's tag. The list must be
 * non-null, because getCount reads its size directly.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemFee;

import java.util.List;

/**
 * 物业费用列表：费用名称、月份、金额、应收日期，每行 40dp
 */
public class FeeAdapter extends BaseAdapter {
    private Context context;
    private List<ItemFee> list;

    public FeeAdapter(Context context, List<ItemFee> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Requires a non-null list; a null list would fail here before any row is drawn.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fee, parent, false);
            // The holder constructor also sets the row's tag, which the recycled branch reads
            // back.
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemFee item = list.get(position);
        holder.tvKind.setText(item.getKind());
        holder.tvMonth.setText(item.getMonth());
        // The amount is joined directly with the unit string from resources; for example, an
        // amount of "120.00" is shown as "120.00" followed by that unit text, with no space.
        holder.tvAmount.setText(item.getAmount() + context.getString(R.string.yuan_unit));
        holder.tvDate.setText(item.getDate());
        return convertView;
    }

    class ViewHolder {
        TextView tvKind;
        TextView tvMonth;
        TextView tvAmount;
        TextView tvDate;

        public ViewHolder(View view) {
            tvKind = (TextView) view.findViewById(R.id.tvKind);
            tvMonth = (TextView) view.findViewById(R.id.tvMonth);
            tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            view.setTag(this);
        }
    }
}
