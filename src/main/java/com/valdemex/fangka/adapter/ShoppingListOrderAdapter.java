/*
 * Binds a list of orders to rows that show the vendor, a goods count, the price with any delivery
 * fee, delivery info, a nested list of the order's goods, and up to two buttons whose text and
 * action depend on the order status and delivery status. The buttons open DialogPlus dialogs or
 * start activities, and they send form posts for delete, cancel, pay, reject and confirm receipt.
 * Each reply is read the same way: ret 200 with data.code 0 counts as success, and ret 401 logs
 * the user off. Payment goes through shared state: the pay button stores the row in payPosition
 * and shows the single payDialog. Picking a type there sets payType and calls payForOrder, which
 * compares cashBalance (given through updateBalance) with the order's total fee before the server
 * reply hands any remainder to Alipay or WeChat.
 */
package com.valdemex.fangka.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valdemex.fangka.R;
import com.valdemex.fangka.activity.GoodsEvaluateActivity;
import com.valdemex.fangka.activity.OrderDetailActivity;
import com.valdemex.fangka.activity.VendorActivity;
import com.valdemex.fangka.alipay.ALiPayUtils;
import com.valdemex.fangka.entity.ItemShoppingListGoods;
import com.valdemex.fangka.entity.ItemShoppingListOrder;
import com.valdemex.fangka.utils.Arith;
import com.valdemex.fangka.utils.DensityUtil;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;
import com.valdemex.fangka.wxapi.WXRxBus;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The context must be an Activity, because the comment buttons cast it to Activity to call
 * startActivityForResult.
 */
public class ShoppingListOrderAdapter extends BaseAdapter {

    private Context context;
    private List<ItemShoppingListOrder> orderList;
    private LayoutInflater inflater;
    /**
     * Built once in the constructor and shared by every row, so the row to pay for is passed in
     * through payPosition rather than captured per row.
     */
    private DialogPlus payDialog;
    /**
     * Written by a row's pay button just before payDialog is shown, and read when a pay type is
     * picked, so it always names the most recently tapped row.
     */
    private int payPosition;
    /**
     * Holds "alipay" or "wxpay" from the last pick in payDialog; it keeps that value between
     * payments until another type is picked.
     */
    private String payType;
    /**
     * Created again for each WeChat payment inside the payForOrder response handler.
     */
    private IWXAPI api;
    /**
     * Balance as a numeric string, parsed with Float.parseFloat in payForOrder. It stays null
     * until updateBalance is called, and parsing null throws, so the balance must be set before
     * any payment is started.
     */
    private String cashBalance;

    /**
     * Values of ItemShoppingListOrder.getOrderStatus().
     */
    private static final int OVER_TIME = -2;
    private static final int WAITING_PAY = -1;
    private static final int ORDER_CANCEL = 0;
    private static final int WAITING_DELIVERY = 1;
    private static final int HAVE_RECEIVED = 3;
    private static final int IN_REJECTED = 4;
    /**
     * Request code passed to startActivityForResult when the comment screen opens, so the hosting
     * Activity gets the result back under code 1.
     */
    private static final int COMMENT = 1;

    /**
     * Delivery status values, matched in the inner switch of getView together with
     * WAITING_DELIVERY (1), HAVE_RECEIVED (3) and IN_REJECTED (4), which reuse their numbers
     * there.
     */
    private static final int NO_NEED_DELIVERY = 0;
    private static final int HAVE_DELIVERY = 2;

    /**
     * HAVE_PAY_BACK is matched against the order status in the outer switch of getView, where it
     * catches status 2.
     */
    private static final int HAVE_PAY = 1;
    private static final int HAVE_PAY_BACK = 2;

    /**
     * Image display settings: memory and disk caching, RGB_565 bitmaps (two bytes per pixel
     * instead of four for ARGB_8888), and the loading drawable shown while loading, on failure and
     * for an empty URI.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading)
            .showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading)
            .build();

    /**
     * Keeps the given list by reference, so later changes to that list show up in the rows. It
     * also builds the shared pay dialog once from the two pay type labels.
     */
    public ShoppingListOrderAdapter(final Context context, List list) {
        this.context = context;
        orderList = list;

        List<String> payList = new ArrayList<>();
        payList.add(context.getString(R.string.pay_type_ali_pay));
        payList.add(context.getString(R.string.pay_type_wx_pay));

        payDialog = DialogPlus.newDialog(context)
                .setAdapter(new PayTypeAdapter(context, payList))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // Position 0 is ignored. Position 1 selects "alipay" and position 2
                        // selects "wxpay", and then the order stored in payPosition is paid.
                        if (position > 0) {
                            switch (position) {
                                case 1:
                                    payType = "alipay";
                                    break;
                                case 2:
                                    payType = "wxpay";
                                    break;
                            }
                            // payForOrder only starts an asynchronous post, so the dialog closes
                            // right away without waiting for the server.
                            payForOrder(payPosition);
                            dialog.dismiss();
                        }
                    }
                })
                .setGravity(Gravity.BOTTOM)
                .create();
    }

    public void refreshData() {

    }

    /**
     * Stores the balance that payForOrder compares with the order total; call this before the user
     * can tap a pay button.
     */
    public void updateBalance(String balance) {
        this.cashBalance = balance;
    }

    /**
     * Only swaps the list reference; the caller must still call notifyDataSetChanged for the rows
     * to redraw.
     */
    public void updateList(List newList) {
        orderList = newList;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills a row from orderList at the given position and then sets the status label and buttons
     * in a switch on order status. For status 1 a second switch on delivery status decides them.
     * Because rows are recycled, every click listener is set again on each call so that it
     * captures the current position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new view is inflated only when there is no recycled view; the ViewHolder constructor
        // stores itself as the view's tag, which the else branch reads back.
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root layout params in the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.item_shopping_list_order, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvVendorName.setText(orderList.get(position).getVendorName());
        holder.tvTotalCount.setText(context.getString(R.string.shopping_list_total_goods_count_left)
                + orderList.get(position).getTotalCount() + context.getString(R.string.shopping_list_total_goods_count_right));
        // The delivery fee is appended only when it parses above zero. For example, should pay
        // "25" with fee "5" shows 25 followed by the fee in parentheses, while a fee of "0" leaves
        // just 25. A fee that does not parse as a float throws here.
        String totalPrice = orderList.get(position).getShouldPay();
        if (Float.valueOf(orderList.get(position).getDeliveryFee()) > 0) {
            totalPrice += "(含运费¥" + orderList.get(position).getDeliveryFee() + ")";
        }
        holder.tvTotalPrice.setText(context.getString(R.string.shopping_list_total_price) + totalPrice);
        // The delivery info is wrapped in the left and right brace strings. When it is empty the
        // text is cleared, so a recycled row does not keep the previous order's info.
        if (!TextUtils.isEmpty(orderList.get(position).getDeliveryInfo())) {
            holder.tvDelivery.setText(context.getString(R.string.left_braces) + orderList.get(position).getDeliveryInfo()
                    + context.getString(R.string.right_braces));
        } else {
            holder.tvDelivery.setText("");
        }

        ShoppingListGoodsAdapter adapter = new ShoppingListGoodsAdapter(context, orderList.get(position).getGoodsList());
        // The nested ListView gets a fixed height of 100dp per goods item so every item is laid
        // out inside the outer row. For example, 3 goods give the px value of 300dp. The height
        // assumes each goods row fits in 100dp.
        int rowHeight = DensityUtil.dip2px(100);
        int lvHeight = rowHeight * orderList.get(position).getGoodsList().size();
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                lvHeight);
        holder.lvGoods.setLayoutParams(params);
        holder.lvGoods.setAdapter(adapter);

        // Only visibility is reset here; each status case below sets the text, background, color
        // and listener for the buttons it shows. Status values that match no case keep this
        // default of the function button shown and cancel hidden.
        holder.btnFunction.setVisibility(View.VISIBLE);
        holder.btnCancelOrder.setVisibility(View.GONE);

        holder.rlVendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, VendorActivity.class);
                intent.putExtra("vendorId", orderList.get(position).getVendorId());
                intent.putExtra("vendorName", orderList.get(position).getVendorName());
                context.startActivity(intent);
            }
        });
        // The order status passed on is read from the label at click time, so it is the text set
        // by the switch further down in this call.
        holder.llOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("orderId", orderList.get(position).getOrderId());
                intent.putExtra("orderStatus", holder.tvOrderStatus.getText().toString());
                intent.setClass(context, OrderDetailActivity.class);
                context.startActivity(intent);
            }
        });
        // A copy of the row position for the dialog listeners below, whose own position parameter
        // hides the outer one.
        final int orderPosition = position;
        switch (orderList.get(position).getOrderStatus()) {
            // A closed order can only be deleted, through a gray function button.
            case OVER_TIME:
                holder.tvOrderStatus.setText(context.getString(R.string.shopping_list_close));
                holder.btnFunction.setText(context.getString(R.string.shopping_list_delete_order));
                holder.btnFunction.setBackgroundResource(R.drawable.shopping_list_button_gray);
                holder.btnFunction.setTextColor(context.getResources().getColor(R.color.shopping_list_goods_gray));
                holder.btnFunction.setVisibility(View.VISIBLE);
                holder.btnFunction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder(orderList.get(position).getOrderId());
                    }
                });
                holder.btnCancelOrder.setVisibility(View.GONE);
                break;
            // An unpaid order shows a cancel button and an orange pay button.
            case WAITING_PAY:
                holder.tvOrderStatus.setText(context.getString(R.string.shopping_list_waiting_pay));
                holder.btnCancelOrder.setVisibility(View.VISIBLE);
                holder.btnCancelOrder.setText(context.getString(R.string.shopping_list_cancel_order));
                holder.btnCancelOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel dialog lists the reasons from MyCache.getOrderCancelReason().
                        DialogPlus dialog = DialogPlus.newDialog(context)
                                .setAdapter(new PayTypeAdapter(context, MyCache.getOrderCancelReason()))
                                .setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                        // Any position above 0 cancels the order; only the order
                                        // id is sent with the request.
                                        if (position > 0) {
                                            cancelOrder(orderList.get(orderPosition).getOrderId());
                                            dialog.dismiss();
                                        }
                                    }
                                })
                                .setGravity(Gravity.BOTTOM)
                                .create();
                        dialog.show();
                    }
                });
                holder.btnFunction.setText(context.getString(R.string.shopping_list_payment));
                holder.btnFunction.setBackgroundResource(R.drawable.shopping_list_button_orange);
                holder.btnFunction.setTextColor(context.getResources().getColor(R.color.shopping_list_goods_orange));
                holder.btnFunction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // payPosition must be set before the dialog is shown, because payDialog is
                        // shared and its listener reads this field.
                        payPosition = position;
                        payDialog.show();
                    }
                });
                break;
            case ORDER_CANCEL:
                holder.tvOrderStatus.setText(context.getString(R.string.shopping_list_order_cancel));
                holder.btnFunction.setText(context.getString(R.string.shopping_list_delete_order));
                holder.btnFunction.setBackgroundResource(R.drawable.shopping_list_button_gray);
                holder.btnFunction.setTextColor(context.getResources().getColor(R.color.shopping_list_goods_gray));
                holder.btnFunction.setVisibility(View.VISIBLE);
                holder.btnFunction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder(orderList.get(position).getOrderId());
                    }
                });
                holder.btnCancelOrder.setVisibility(View.GONE);
                break;
            case WAITING_DELIVERY:
                // Paid orders branch on delivery status; the constants here act as delivery status
                // values 0 to 4.
                switch (orderList.get(position).getDeliveryStatus()) {
                    // Delivery status 0 counts as finished. A comment button is shown only while
                    // isComment is 0; any other value hides it.
                    case NO_NEED_DELIVERY:
                        holder.tvOrderStatus.setText(context.getString(R.string.shopping_list_order_finish));
                        if (orderList.get(position).getIsComment() != 0) {
                            holder.btnFunction.setVisibility(View.GONE);
                        } else {
                            holder.btnFunction.setVisibility(View.VISIBLE);
                            holder.btnFunction.setText(context.getString(R.string.shopping_list_comment));
                            holder.btnFunction.setBackgroundResource(R.drawable.shopping_list_button_orange);
                            holder.btnFunction.setTextColor(context.getResources().getColor(R.color.shopping_list_goods_orange));
                            holder.btnFunction.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the comment screen with the vendor name and order id.
                                    // Casting context to Activity fails if the adapter was built
                                    // with a non-Activity context.
                                    Intent intent = new Intent();
                                    intent.setClass(context, GoodsEvaluateActivity.class);
                                    intent.putExtra("vendorName", orderList.get(position).getVendorName());
                                    intent.putExtra("orderId", orderList.get(position).getOrderId());
                                    ((Activity)context).startActivityForResult(intent, COMMENT);
                                }
                            });
                            holder.btnCancelOrder.setVisibility(View.GONE);
                        }
                        break;
                    // Delivery status 1 offers only a payback button, which opens the reject
                    // dialog.
                    case WAITING_DELIVERY:
                        holder.tvOrderStatus.setText(context.getString(R.string.shopping_list_waiting_delivery));
                        holder.btnFunction.setVisibility(View.VISIBLE);
                        holder.btnFunction.setText(context.getString(R.string.shopping_list_payback));
                        holder.btnFunction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogPlus dialog = DialogPlus.newDialog(context)
                                        .setAdapter(new ShoppingListRejectOrderAdapter(context, MyCache.getOrderRejectedReason()))
                                        .setOnItemClickListener(new OnItemClickListener() {
                                            @Override
                                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                                // Positions above 0 send the reason at index
                                                // position - 1, so position 1 sends the first reason
                                                // from MyCache.getOrderRejectedReason().
                                                if (position > 0) {
                                                    rejectedOrder(orderList.get(orderPosition).getOrderId(), MyCache.getOrderRejectedReason().get(position - 1));
                                                    dialog.dismiss();
                                                }
                                            }
                                        })
                                        .setGravity(Gravity.CENTER)
                                        .create();
                                dialog.show();
                            }
                        });
                        holder.btnCancelOrder.setVisibility(View.GONE);
                        break;
                    // Delivery status 2 shows a confirm receipt button, and the cancel button
                    // shows payback, which opens the same reject dialog as status 1.
                    case HAVE_DELIVERY:
                        holder.tvOrderStatus.setText(context.getString(R.string.shopping_list_waiting_receive));
                        holder.btnFunction.setText(context.getString(R.string.shopping_list_confirm_receipt));
                        holder.btnFunction.setBackgroundResource(R.drawable.shopping_list_button_orange);
                        holder.btnFunction.setTextColor(context.getResources().getColor(R.color.shopping_list_goods_orange));
                        holder.btnFunction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm dialog uses the dialog_base layout and looks up
                                // tvContent, btnPositive and btnNegative in it; the text is set
                                // after the listeners, before show.
                                Holder viewHolder = new com.orhanobut.dialogplus.ViewHolder(R.layout.dialog_base);
                                final DialogPlus dialogPlus = DialogPlus.newDialog(context)
                                        .setContentHolder(viewHolder)
                                        .setGravity(Gravity.CENTER)
                                        .setContentBackgroundResource(R.drawable.button_background_white)
                                        .create();

                                TextView tvContent = (TextView) dialogPlus.getHolderView().findViewById(R.id.tvContent);
                                Button btnPositive = (Button) dialogPlus.getHolderView().findViewById(R.id.btnPositive);
                                Button btnNegative = (Button) dialogPlus.getHolderView().findViewById(R.id.btnNegative);
                                btnPositive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only the positive button sends receiveOrder; both
                                        // buttons close the dialog.
                                        receiveOrder(orderList.get(position).getOrderId());
                                        dialogPlus.dismiss();
                                    }
                                });
                                btnNegative.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogPlus.dismiss();
                                    }
                                });
                                tvContent.setText(context.getString(R.string.shopping_list_decide_receive));
                                btnPositive.setText(context.getString(R.string.ok));
                                btnNegative.setText(context.getString(R.string.cancel));
                                dialogPlus.show();
                            }
                        });
                        holder.btnCancelOrder.setVisibility(View.VISIBLE);
                        holder.btnCancelOrder.setText(context.getString(R.string.shopping_list_payback));
                        holder.btnCancelOrder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogPlus dialog = DialogPlus.newDialog(context)
                                        .setAdapter(new ShoppingListRejectOrderAdapter(context, MyCache.getOrderRejectedReason()))
                                        .setOnItemClickListener(new OnItemClickListener() {
                                            @Override
                                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                                if (position > 0) {
                                                    rejectedOrder(orderList.get(orderPosition).getOrderId(), MyCache.getOrderRejectedReason().get(position - 1));
                                                    dialog.dismiss();
                                                }
                                            }
                                        })
                                        .setGravity(Gravity.CENTER)
                                        .create();
                                dialog.show();
                            }
                        });
                        break;
                    // Delivery status 3 is treated like status 0: finished, with a comment button
                    // only while isComment is 0.
                    case HAVE_RECEIVED:
                        holder.tvOrderStatus.setText(context.getString(R.string.shopping_list_order_finish));
                        if (orderList.get(position).getIsComment() != 0) {
                            holder.btnFunction.setVisibility(View.GONE);
                        } else {
                            holder.btnFunction.setText(context.getString(R.string.shopping_list_comment));
                            holder.btnFunction.setBackgroundResource(R.drawable.shopping_list_button_orange);
                            holder.btnFunction.setTextColor(context.getResources().getColor(R.color.shopping_list_goods_orange));
                            holder.btnFunction.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, GoodsEvaluateActivity.class);
                                    intent.putExtra("vendorName", orderList.get(position).getVendorName());
                                    intent.putExtra("orderId", orderList.get(position).getOrderId());
                                    ((Activity)context).startActivityForResult(intent, COMMENT);
                                }
                            });
                            holder.btnFunction.setVisibility(View.VISIBLE);
                        }
                        holder.btnCancelOrder.setVisibility(View.GONE);
                        break;
                    // Delivery status 4 shows the in-rejected label and hides both buttons.
                    case IN_REJECTED:
                        holder.tvOrderStatus.setText(context.getString(R.string.shopping_list_in_rejected));
                        holder.btnCancelOrder.setVisibility(View.GONE);
                        holder.btnFunction.setVisibility(View.GONE);
                        break;
                }
                break;
            // Order status 2 shows the rejected-finished label with no buttons.
            case HAVE_PAY_BACK:
                holder.tvOrderStatus.setText(context.getString(R.string.shopping_list_rejected_finish));
                holder.btnCancelOrder.setVisibility(View.GONE);
                holder.btnFunction.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * Asks the server to delete the order under the current user id. Success (ret 200 and
     * data.code 0) calls refreshData, ret 401 logs the user off, and the failure callback does
     * nothing.
     */
    private void deleteOrder(String orderId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Pinnc.deleteOrder");
        map.put("userId", MyCache.getUserId());
        map.put("orderId", orderId);

        AsyncHttpClient client = new AsyncHttpClient();
        // The parameter map goes through HttpSort.sort before posting; every request in this
        // adapter goes to the same endpoint and differs only in the service value and fields.
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(result);

                    Logger.i("deleteOrder", "deleteOrder=" + jsonObject.toString());
                    // ret is checked before data is read, so a 401 reply with no data object still
                    // reaches Login.logOff.
                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            refreshData();
                        }
                    } else if (jsonObject.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("deleteOrder error=" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Same request and reply handling as deleteOrder, with the cancelOrder service.
     */
    private void cancelOrder(String orderId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "pinnc.cancelOrder");
        map.put("userId", MyCache.getUserId());
        map.put("orderId", orderId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(result);

                    Logger.i("cancelOrder", "cancelOrder=" + jsonObject.toString());
                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            refreshData();
                        }
                    } else if (jsonObject.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("cancelOrder error=" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Sends a pay request for the order at orderPosition. When the cash balance is below the total
     * fee, it adds the chosen external pay type and the shortfall. After a successful reply it
     * either refreshes or hands the shortfall to Alipay or WeChat, depending on payType.
     */
    private void payForOrder(final int orderPosition) {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Pinnc.payForOrder");
        map.put("userId", MyCache.getUserId());
        map.put("orderId", orderList.get(orderPosition).getOrderId());

        // The comparison is strict. With balance 30 and total fee 50, otherPay is true and the
        // shortfall from Arith.sub(totalFee, balance) is sent as otherFee. With balance 50 and fee
        // 50, otherPay is false and no external fields are sent.
        final boolean otherPay = Float.parseFloat(cashBalance) < Float.parseFloat(orderList.get(orderPosition).getTotalFee());
        if (otherPay) {
            map.put("otherType", payType);
            map.put("otherFee", Arith.sub(orderList.get(orderPosition).getTotalFee(), cashBalance));
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result;
                try {
                    result = new String(bytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(result);
                    Logger.i("payForOrder", "payForOrder=" + jsonObject.toString());
                    // Every reply with ret 200 and code 0 ends by showing data.message as a toast,
                    // after the switch below.
                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            // payType is a String switch; it was set by the pay dialog before this
                            // request went out. When the balance covered the fee no otherType was
                            // sent, so the list is refreshed instead.
                            switch (otherPay ? payType : "") {
                                case "":
                                    refreshData();
                                    break;
                                case "alipay":
                                    // For Alipay, info.tradeNo is a plain string, and the amount
                                    // passed on is the same shortfall sent as otherFee. The three
                                    // callbacks toast success (and refresh), pending confirmation
                                    // or failure.
                                    String aliTradeNo = data.getJSONObject("info").getString("tradeNo");
                                    ALiPayUtils alipay = new ALiPayUtils(context, aliTradeNo, String.valueOf(Arith.sub(orderList.get(orderPosition).getTotalFee(),
                                            cashBalance)),
                                            new ALiPayUtils.PaySucceed() {
                                                @Override
                                                public void onSuccess() {
                                                    ToastUtils.showMessage(context.getString(R.string.pay_success));
                                                    refreshData();
                                                }
                                            },
                                            new ALiPayUtils.PayAffirm() {
                                                @Override
                                                public void onAffirm() {
                                                    ToastUtils.showMessage(context.getString(R.string.confirm_payment));
                                                }
                                            },
                                            new ALiPayUtils.PayDefeated() {
                                                @Override
                                                public void onDefeated() {
                                                    ToastUtils.showMessage(context.getString(R.string.payment_failed));
                                                }
                                            }
                                    );
                                    // The Alipay flow starts only once submit is called, after the
                                    // callbacks are attached.
                                    alipay.submit();
                                    break;
                                case "wxpay":
                                    // For WeChat, info.tradeNo is a JSON object whose appid,
                                    // partnerid, prepayid, package, noncestr, timestamp and sign
                                    // fields are copied one to one into the PayReq.
                                    JSONObject wxTradeNo = data.getJSONObject("info").getJSONObject("tradeNo");
                                    PayReq req = new PayReq();
                                    api = WXAPIFactory.createWXAPI(context, null);
                                    api.registerApp("YOUR_WX_APP_ID");
                                    // The request is filled and sent only when openWXApp returns
                                    // true; otherwise nothing else happens in this branch except
                                    // the message toast after the switch.
                                    if (api.openWXApp()) {
                                        req.appId = wxTradeNo.getString("appid");
                                        req.partnerId = wxTradeNo.getString("partnerid");
                                        req.prepayId = wxTradeNo.getString("prepayid");
                                        req.packageValue = wxTradeNo.getString("package");
                                        req.nonceStr = wxTradeNo.getString("noncestr");
                                        req.timeStamp = wxTradeNo.getString("timestamp");
                                        req.sign = wxTradeNo.getString("sign");

                                        api.sendReq(req);
                                        // The anonymous WXRxBus receives the outcome of the WeChat
                                        // payment; only success refreshes, while cancel and fail
                                        // just show a toast.
                                        new WXRxBus() {
                                            @Override
                                            public void cancel() {
                                                ToastUtils.showMessage(context.getString(R.string.user_cancel_payment));
                                            }

                                            @Override
                                            public void fail() {
                                                ToastUtils.showMessage(context.getString(R.string.payment_failed));
                                            }

                                            @Override
                                            public void success() {
                                                ToastUtils.showMessage(context.getString(R.string.pay_success));
                                                refreshData();
                                            }
                                        };
                                    }
                                    break;
                            }
                            ToastUtils.showMessage(data.getString("message"));
                        }
                    } else if (jsonObject.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("payForOrder error=" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Sends a rejection with the chosen reason text under the rejectedReaon key; the reply is
     * handled the same way as in deleteOrder.
     */
    private void rejectedOrder(String orderId, String reason) {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Pinnc.rejectedOrder");
        map.put("userId", MyCache.getUserId());
        map.put("rejectedReaon", reason);
        map.put("orderId", orderId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(result);

                    Logger.i("rejectedOrder", "rejectedOrder=" + jsonObject.toString());
                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            refreshData();
                        }
                    } else if (jsonObject.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("rejectedOrder error=" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Confirms receipt of the order; the reply is handled the same way as in deleteOrder.
     */
    private void receiveOrder(String orderId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Pinnc.receiveOrder");
        map.put("userId", MyCache.getUserId());
        map.put("orderId", orderId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(result);

                    Logger.i("receiveOrder", "receiveOrder=" + jsonObject.toString());
                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            refreshData();
                        }
                    } else if (jsonObject.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("receiveOrder error=" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Holds the row's child views so they are looked up once per inflated view rather than on each
     * getView call.
     */
    class ViewHolder {
        TextView tvVendorName;
        ImageView ivGotoVendor;
        TextView tvOrderStatus;
        ListView lvGoods;
        TextView tvDelivery;
        TextView tvTotalPrice;
        TextView tvTotalCount;
        Button btnFunction;
        Button btnCancelOrder;
        LinearLayout llOrder;
        RelativeLayout rlVendor;

        public ViewHolder(View view) {
            tvVendorName = (TextView) view.findViewById(R.id.tvVendorName);
            ivGotoVendor = (ImageView) view.findViewById(R.id.ivGotoVendor);
            tvOrderStatus = (TextView) view.findViewById(R.id.tvOrderStatus);
            lvGoods = (ListView) view.findViewById(R.id.lvGoods);
            tvDelivery = (TextView) view.findViewById(R.id.tvDelivery);
            tvTotalPrice = (TextView) view.findViewById(R.id.tvTotalPrice);
            tvTotalCount = (TextView) view.findViewById(R.id.tvTotalCount);
            btnFunction = (Button) view.findViewById(R.id.btnFunction);
            btnCancelOrder = (Button) view.findViewById(R.id.btnCancelOrder);
            llOrder = (LinearLayout) view.findViewById(R.id.llOrder);
            rlVendor = (RelativeLayout) view.findViewById(R.id.rlVendor);
            // Tagging the view with this holder is what lets getView take the holder back from a
            // recycled convertView.
            view.setTag(this);
        }
    }

}
