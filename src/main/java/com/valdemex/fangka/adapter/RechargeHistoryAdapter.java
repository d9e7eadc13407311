/*
 * Lists recharge records as text rows showing bill type, amount, order number and time, with no
 * images. Views are recycled with a ViewHolder kept in their tag. The list is the caller's own,
 * held by reference.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemRecharge;

import java.util.List;

/**
 * 充值记录列表：类型、金额、单号、时间
 */
public class RechargeHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<ItemRecharge> list;

    public RechargeHistoryAdapter(Context context, List<ItemRecharge> list) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh inflate creates a ViewHolder, which then stays in the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemRecharge item = list.get(position);
        holder.tvBillType.setText(item.getBillType());
        // The amount and the unit are joined by concatenation, so an amount of 50 is shown as 50
        // followed by the yuan_unit string.
        holder.tvCashAmount.setText(item.getCashAmount() + context.getString(R.string.yuan_unit));
        // The order number is shown after a fixed label written inline.
        holder.tvOutId.setText("单号：" + item.getOutId());
        holder.tvBillTime.setText(item.getBillTime());
        return convertView;
    }

    class ViewHolder {
        TextView tvBillType;
        TextView tvCashAmount;
        TextView tvOutId;
        TextView tvBillTime;

        public ViewHolder(View view) {
            tvBillType = (TextView) view.findViewById(R.id.tvBillType);
            tvCashAmount = (TextView) view.findViewById(R.id.tvCashAmount);
            tvOutId = (TextView) view.findViewById(R.id.tvOutId);
            tvBillTime = (TextView) view.findViewById(R.id.tvBillTime);
            view.setTag(this);
        }
    }
}
