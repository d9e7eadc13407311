/*
 * Builds the rows of an order settlement list from a flat list of display rows of four kinds:
 * vendor header, goods, per-vendor summary and account balance. A second list holds one order
 * record per vendor. Each summary row finds its record through the row's vendor number. It shows
 * the total with or without the delivery fee, and writes the typed note and the chosen delivery
 * option back into that record, so the edits land in the list object the caller passed in. The
 * view type decides both the inflated layout and which holder fields exist. The update methods
 * only swap references and nothing here calls notifyDataSetChanged.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemDelivery;
import com.valdemex.fangka.entity.ItemFinishOrder;
import com.valdemex.fangka.entity.ItemFinishOrderList;
import com.valdemex.fangka.utils.Arith;
import com.valdemex.fangka.utils.Logger;

import java.util.List;

/**
 * 订单结算列表适配器
 */
public class FinishOrderListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Display rows in list order; each row's own type code picks its layout, and summary rows
     * carry a vendor number that indexes orderDataList.
     */
    private List<ItemFinishOrderList> orderViewList;
    /**
     * One order record per vendor, indexed by the vendor number of the summary rows; the note
     * field and the delivery dialog write note, delivery type, delivery fee and total fee into
     * these records.
     */
    private List<ItemFinishOrder>  orderDataList;
    /**
     * Balance text for the balance row; it is only set through updateBalance.
     */
    private String balance;

    /**
     * Adapter view types; they must stay distinct and within 0 to getViewTypeCount() - 1, because
     * ListView uses them to index its pools of recycled views.
     */
    private static int TYPE_VENDOR  = 0;
    private static int TYPE_GOODS   = 1;
    private static int TYPE_MESSAGE = 2;
    private static int TYPE_BALANCE = 3;

    public FinishOrderListAdapter(Context context, List viewList, List dataList) {
        this.context = context;
        this.orderViewList = viewList;
        this.orderDataList = dataList;
    }

    /**
     * Replaces the row list reference only; the caller has to call notifyDataSetChanged for the
     * list to redraw.
     */
    public void updateViewList(List list) {
        this.orderViewList = list;
    }

    public void updateDataList(List list) {
        this.orderDataList = list;
    }

    /**
     * Takes effect the next time the balance row is bound.
     */
    public void updateBalance(String balance) { this.balance = balance; }

    public void refreshActualFee() { }

    /*  根据列表项类型返回对应的布局类型 */
    @Override
    public int getItemViewType(int position) {
        // Maps the row's own type code to an adapter type. Any code other than goods, vendor or
        // message falls through to the balance type. For example, a row whose code equals
        // ItemFinishOrderList.TYPE_MESSAGE yields 2.
        return orderViewList.get(position).getViewType() == ItemFinishOrderList.TYPE_GOODS ? TYPE_GOODS :
                orderViewList.get(position).getViewType() ==ItemFinishOrderList.TYPE_VENDOR ? TYPE_VENDOR :
                orderViewList.get(position).getViewType() ==ItemFinishOrderList.TYPE_MESSAGE ? TYPE_MESSAGE : TYPE_BALANCE;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, or ListView could
        // hand a recycled view of one kind to a row of another.
        return 4;
    }

    @Override
    public int getCount() {
        return orderViewList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderViewList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable when rows are added or
        // removed.
        return i;
    }

    //加载异步图片配置
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)										// 开启内存缓存
            .cacheOnDisk(true)										    // 开启存储空间（SD卡）缓存
            .bitmapConfig(Bitmap.Config.RGB_565)						// 图片的质量使用RGB565
            .showImageOnLoading(R.drawable.icon_loading)			    // 设置图片下载过程中要展示的图片
            .showImageOnFail(R.drawable.icon_loading)					// 设置图片加载失败要展示的图片
            .showImageForEmptyUri(R.drawable.icon_loading)				// 设置空Url要展示的图片
            .build();													// 构造DisplayImageOption对象

    /*  使用ViewHolder缓存控件，减少 findViewById使用 */
    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        Logger.i("parent.getCount=" + viewGroup.getChildCount());

        ViewHolder holder = null;

        // A new row gets the layout and holder for its type. A recycled row already carries its
        // holder in the tag, and ListView only passes back a view of the same type, so the holder
        // fields that type needs are filled.
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (getItemViewType(position) == TYPE_GOODS) {
                convertView = inflater.inflate(R.layout.item_finish_order_goods, null);
                holder = new ViewHolder(convertView,TYPE_GOODS);

            } else if (getItemViewType(position) == TYPE_VENDOR){

                convertView = inflater.inflate(R.layout.item_finish_order_vendor, null);
                holder = new ViewHolder(convertView,TYPE_VENDOR);

            } else if (getItemViewType(position) == TYPE_MESSAGE){

                convertView = inflater.inflate(R.layout.item_finish_order_message, null);
                holder = new ViewHolder(convertView,TYPE_MESSAGE);

            } else {
                convertView = inflater.inflate(R.layout.item_balance, null);
                holder = new ViewHolder(convertView,TYPE_BALANCE);
            }
        } else {
                holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for new and recycled rows alike, so each branch sets every view its row
        // shows.
        if (getItemViewType(position) == TYPE_GOODS) {
            ImageLoader.getInstance().displayImage(orderViewList.get(position).getGoodsCover(), holder.ivGoodsImage, options);
            holder.tvGoodsName.setText(orderViewList.get(position).getGoodsName());
            holder.tvGoodsCount.setText(orderViewList.get(position).getGoodsCount());
            holder.tvGoodsBrief.setText(orderViewList.get(position).getGoodsBrief());
            holder.tvPrice.setText(String.valueOf(orderViewList.get(position).getGoodsPrice()));
        } else if (getItemViewType(position) == TYPE_VENDOR) {
            holder.tvVendorName.setText(orderViewList.get(position).getVendorName());
        } else if (getItemViewType(position) == TYPE_MESSAGE) {
            holder.tvTotalCount.setText(context.getString(R.string.total_price_left)
                    + orderViewList.get(position).getTotalCount()
                    + context.getString(R.string.total_price_right));
            // Vendor number of this summary row, used as the index of its record in orderDataList;
            // the note watcher below keeps this value.
            final int orderPosition = orderViewList.get(position).getVendorNo();

            // 运费大于0，且商家费用减总费用小于0时，显示含运费的总价
            if (Float.valueOf(orderDataList.get(orderPosition).getDeliveryFee()) > 0
                    && Float.valueOf(Arith.sub(orderDataList.get(orderPosition).getVendorFee(),orderDataList.get(orderPosition).getTotalFee()))<0 ){
                // Example: with delivery fee "8", vendor fee "90" and total fee "100", the
                // difference is -10 and the fee is positive. The row then shows the row total plus
                // 8, the unit and the fee note. With fee "0" the else branch shows only the row
                // total.
                String deliveryFee = orderDataList.get(orderViewList.get(position).getVendorNo()).getDeliveryFee();
                holder.tvTotalPrice.setText(Arith.add(orderViewList.get(position).getTotalPrice(),deliveryFee)
                        + context.getString(R.string.yuan_unit)
                        + "(含运费¥"
                        + deliveryFee
                        + ")");
            } else {
                holder.tvTotalPrice.setText(orderViewList.get(position).getTotalPrice()
                        + context.getString(R.string.yuan_unit));
            }
            // The note is written into the vendor order at orderPosition on every text change.
            // orderPosition is fixed when the watcher is attached, so a recycled row first drops the
            // previous vendor's watcher and shows this vendor's note.
            if (holder.noteWatcher != null) {
                // Removing the old watcher before setText matters: setText fires onTextChanged, so
                // a watcher still attached would copy this vendor's note into the previous
                // vendor's record.
                holder.etUserNote.removeTextChangedListener(holder.noteWatcher);
            }
            holder.etUserNote.setText(orderDataList.get(orderPosition).getUserNote());
            holder.etUserNote.addTextChangedListener(holder.noteWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Stores the whole current text on each change, so the record always holds the
                    // latest note; clearing the field stores an empty string.
                    orderDataList.get(orderPosition).setUserNote(String.valueOf(s));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // 显示本商家已选的配送方式（行可能刚显示过别的商家）
            holder.tvExpressType.setText("请选择");
            // Without a delivery list the label stays at the prompt. The loop has no break, so if
            // several entries share the chosen type the last one's description is shown; with no
            // match the prompt remains.
            if (orderDataList.get(orderPosition).getDeliveryList() != null) {
                for (ItemDelivery delivery : orderDataList.get(orderPosition).getDeliveryList()) {
                    if (delivery.getType() == orderDataList.get(orderPosition).getDeliveryType()) {
                        holder.tvExpressType.setText(delivery.getDes());
                    }
                }
            }
            // Final copy of the holder for the listener; a new listener is set on each bind, so it
            // always refers to this row's holder and position.
            final ViewHolder finalHolder = holder;
            holder.rlSelectExpress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The vendor number is read again at click time from the current row list, at
                    // the position this row was bound to.
                    final int orderPosition = orderViewList.get(position).getVendorNo();
                    final List<ItemDelivery> deliveryList = orderDataList.get(orderPosition).getDeliveryList();
                    DialogPlus dialog = DialogPlus.newDialog(context)
                            .setAdapter(new FinishOrderDeliveryAdapter(context,deliveryList))
                            .setGravity(Gravity.BOTTOM)
                            .setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                    // Here position is the index tapped in the dialog, not the
                                    // list row; it picks the delivery entry whose type, fee and
                                    // total fee are copied into the vendor's record.
                                    orderDataList.get(orderPosition).setDeliveryType(deliveryList.get(position).getType());
                                    orderDataList.get(orderPosition).setDeliveryFee(deliveryList.get(position).getFee());
                                    orderDataList.get(orderPosition).setTotalFee(deliveryList.get(position).getTotalFee());
                                    // getView sets the label again from the chosen type on
                                    // each bind.
                                    finalHolder.tvExpressType.setText(deliveryList.get(position).getDes());
                                    refreshActualFee();
                                    // tvTotalPrice keeps its old text until getView binds this row
                                    // again and recomputes it from the new fee.
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                }
            });

        } else {
            // The balance string followed by the currency unit from resources.
            holder.tvBalance.setText(balance + context.getString(R.string.yuan_unit));
        }
        return convertView;
    }


		/**
		 * Holds the child views of one row. Only the fields for the type passed in are looked up
		 * and the rest stay null. noteWatcher remembers the note listener on a summary row so the
		 * next bind can detach it.
		 */
		class ViewHolder{
			ImageView ivGoodsImage;

			TextView tvGoodsName;
			TextView tvGoodsCount;
			TextView tvGoodsBrief;
			TextView tvPrice;

			TextView tvVendorName;
			EditText etUserNote;
			TextView tvTotalCount;
			TextView tvTotalPrice;
            RelativeLayout rlSelectExpress;
            TextView tvExpressType;
            TextWatcher noteWatcher;

            TextView tvBalance;


			public ViewHolder(View view,int type){
                if (type == TYPE_GOODS) {
                    ivGoodsImage  = (ImageView) view.findViewById(R.id.ivGoodsImage);
                    tvGoodsName   = (TextView)  view.findViewById(R.id.tvGoodsName);
                    tvPrice       = (TextView)  view.findViewById(R.id.tvPrice);
                    // The goods layout's count view has the id tvTotalCount, the same id the
                    // summary layout uses for its total-count view.
                    tvGoodsCount  = (TextView)  view.findViewById(R.id.tvTotalCount);
                    tvGoodsBrief  = (TextView)  view.findViewById(R.id.tvGoodsBrief);

                } else if (type == TYPE_VENDOR) {
                    tvVendorName  = (TextView)  view.findViewById(R.id.tvVendorName);

                } else if (type == TYPE_MESSAGE) {
                    etUserNote    = (EditText)  view.findViewById(R.id.etUserNote);
                    tvTotalCount  = (TextView)  view.findViewById(R.id.tvTotalCount);
                    tvTotalPrice  = (TextView) view.findViewById(R.id.tvTotalPrice);
                    rlSelectExpress = (RelativeLayout) view.findViewById(R.id.rlSelectExpress);
                    tvExpressType   = (TextView) view.findViewById(R.id.tvExpressType);
                } else {
                    tvBalance = (TextView)  view.findViewById(R.id.tvBalance);
                }

				// getView reads this tag back when ListView passes the view in again for reuse.
				view.setTag(this);
			}
		}

}
