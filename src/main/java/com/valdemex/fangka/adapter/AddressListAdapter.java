/*
 * Shows saved shopping addresses and acts in one of two modes chosen by the static
 * ShoppingAddressActivity.editMode flag. In edit mode each row's icon toggles that address's
 * selected flag, and unselecting one also clears ShoppingAddressActivity.selectAll and the image
 * passed into the constructor. Otherwise the icon opens ShoppingAddressAddActivity for editing,
 * and the row's radio icon marks a single default address. The adapter changes the item objects in
 * place rather than copying them.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.activity.ShoppingAddressActivity;
import com.valdemex.fangka.activity.ShoppingAddressAddActivity;
import com.valdemex.fangka.entity.ItemMineAddress;

import java.util.List;

/**
 * 地址列表的 adapter
 */
public class AddressListAdapter extends BaseAdapter{
    private List<ItemMineAddress> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * An image view supplied by the caller, distinct from each row's ivSelect; it is switched to
     * unselected whenever a row is unselected in edit mode.
     */
    private ImageView ivSelect;
    public AddressListAdapter(Context context, List list,ImageView ivSelect){
        this.context = context;
        this.list = list;
        this.ivSelect = ivSelect;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void updateList(List<ItemMineAddress> list){
        this.list = list;
    }

    public void addDefaultAddress(int position){
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Final so the click listeners below can change this row's icons.
        final ViewHolder holder;
        if (convertView == null){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_address_list,null);
            holder = new ViewHolder(convertView);
        }else holder = (ViewHolder) convertView.getTag();
        holder.tvReceiveAddress.setText(list.get(position).getReceiveAddress());
        holder.tvContacts.setText(list.get(position).getContacts());
        holder.tvPhoneNumber.setText(list.get(position).getPhoneNumber());
        // A sexType of 1 shows the male label; any other value, including 0, shows the female
        // label.
        if (list.get(position).getSexType() == 1){
            holder.tvSexType.setText(context.getString(R.string.sex_type_male));
        }else {
            holder.tvSexType.setText(context.getString(R.string.sex_type_female));
        }
        // The mode is read on every bind, so after the flag changes the rows switch mode only when
        // the list redraws.
        if (ShoppingAddressActivity.editMode){
            if (list.get(position).isSelected()) {
                holder.ivEditAddress.setImageResource(R.drawable.icon_item_selected);
            }else {
                holder.ivEditAddress.setImageResource(R.drawable.icon_item_unselected);
            }
            holder.ivEditAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (list.get(position).isSelected()) {
                        list.get(position).setSelected(false);
                        holder.ivEditAddress.setImageResource(R.drawable.icon_item_unselected);
                        // One unselected row means not all are selected, so the select-all state
                        // and icon are cleared; selecting a row does not set them back.
                        ShoppingAddressActivity.selectAll = false;
                        ivSelect.setImageResource(R.drawable.icon_item_unselected);
                    } else {
                        list.get(position).setSelected(true);
                        holder.ivEditAddress.setImageResource(R.drawable.icon_item_selected);
                    }
                }
            });
        }else{
            holder.ivEditAddress.setImageResource(R.drawable.icon_edit_address);
            holder.ivEditAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, ShoppingAddressAddActivity.class);
                    intent.putExtra("contacts", list.get(position).getContacts());
                    intent.putExtra("phoneNumber", list.get(position).getPhoneNumber());
                    intent.putExtra("sexType", list.get(position).getSexType());
                    intent.putExtra("receiveAddress", list.get(position).getReceiveAddress());
                    // The row position travels with the address fields, and the result returns to
                    // ShoppingAddressActivity under the ADDRESS_EDIT request code; the cast
                    // requires this adapter's context to be a ShoppingAddressActivity, otherwise
                    // the tap throws ClassCastException.
                    intent.putExtra("position", position);
                    ((ShoppingAddressActivity)context).startActivityForResult(intent, ShoppingAddressActivity.ADDRESS_EDIT);
                }
            });
            if (list.get(position).isDefaultAddress())holder.ivSelect.setImageResource(R.drawable.icon_item_selected);
            else holder.ivSelect.setImageResource(R.drawable.icon_item_unselected);
            holder.ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the current default does nothing. Otherwise every item is cleared
                    // and this one set, keeping at most one default: with the default at row 0,
                    // tapping row 2 clears row 0 and marks row 2.
                    if (!list.get(position).isDefaultAddress()){
                        for (int i = 0; i < list.size(); i ++){
                            list.get(i).setDefaultAddress(false);
                        }
                        list.get(position).setDefaultAddress(true);
                        addDefaultAddress(position);
                        // A full redraw is needed because the old default's row still shows the
                        // selected icon.
                        AddressListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
        return convertView;

    }
    class ViewHolder {
        TextView tvContacts;
        TextView tvPhoneNumber;
        TextView tvSexType;
        TextView tvReceiveAddress;
        ImageView ivEditAddress;
        ImageView ivSelect;
        public ViewHolder(View view) {
            tvContacts = (TextView) view.findViewById(R.id.tvContacts);
            tvPhoneNumber = (TextView) view.findViewById(R.id.tvPhoneNumber);
            tvSexType = (TextView) view.findViewById(R.id.tvSexType);
            tvReceiveAddress = (TextView) view.findViewById(R.id.tvReceiveAddress);
            ivEditAddress = (ImageView) view.findViewById(R.id.ivEditAddress);
            ivSelect = (ImageView) view.findViewById(R.id.ivSelect);
            view.setTag(this);
        }
    }

}
