/*
 * Builds the order confirmation screen from a flat cart list passed in the intent, then submits
 * the order and starts payment. initData groups the rows by vendor into display rows for
 * FinishOrderListAdapter and into one ItemFinishOrder per vendor, then calls
 * getDeliveryAndCouponInfo. That request fills each vendor's coupon and delivery options, the cash
 * balance and the default address. On submit, refreshActualFee recomputes finalPay and uses the
 * balance first; any remainder goes to Alipay or WeChat Pay through payForProducts. The outcome is
 * routed to PayFinishActivity, whose OK result closes this screen too.
 */
package com.valdemex.fangka.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.FinishOrderListAdapter;
import com.valdemex.fangka.adapter.PayTypeAdapter;
import com.valdemex.fangka.alipay.ALiPayUtils;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemDelivery;
import com.valdemex.fangka.entity.ItemFinishOrder;
import com.valdemex.fangka.entity.ItemFinishOrderList;
import com.valdemex.fangka.entity.ItemShoppingCartList;
import com.valdemex.fangka.utils.Arith;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hooks depend on initViews having run before initListeners and initData, because both use the
 * views it looks up; initData also expects the "goodsList" intent extra to be present.
 */
public class FinishOrderActivity extends BaseActivity implements View.OnClickListener {

    // 编辑地址页面返回
    private static final int EDIT_ADDRESS = 0;
    /**
     * Request code for PayFinishActivity; onActivityResult finishes this screen with RESULT_OK
     * only when that activity returns RESULT_OK.
     */
    private static final int PAY_RESULT = 1;

    private ListView lvGoods;
    private TextView tvPhoneNumber;
    private TextView tvReceiveAddress;
    private TextView tvContacts;
    private TextView tvPrice;
    private TextView tvSexType;

    private RelativeLayout rlAddress;
    private RelativeLayout rlSubmitOrder;
    private RelativeLayout rlBlank;
    private RelativeLayout rlBlock;

    private DialogPlus dialog;

    /**
     * Sum of price times count over every goods row, kept as a decimal string through Arith; it
     * includes no delivery fees or coupons.
     */
    private String totalPrice = "0";
    /**
     * Cash balance reported by the server; stays "0" until getDeliveryAndCouponInfo succeeds.
     */
    private String cashBalance = "0";
    /**
     * Set by refreshActualFee to goods total plus delivery fees. When the balance cannot cover it,
     * onClick reduces it to the remainder, which payForProducts sends as otherFee.
     */
    private String finalPay = "0";
    /**
     * "alipay" or "wxpay" for an external payment; an empty string means the balance covers
     * everything, and then no otherType or otherFee is sent.
     */
    private String payType = "";
    /**
     * Set only from the server's defaultAddress; submitting is blocked while it is false.
     */
    private boolean hasAddress;

    private List<String> payList;
    /**
     * Flat cart rows: each vendor's first row is followed by that vendor's goods rows. The
     * grouping loops in this class depend on that order.
     */
    private List<ItemShoppingCartList> goodsList;
    /**
     * One entry per vendor, in the same order as the vendor rows. It is shared with the adapter,
     * which keeps the chosen delivery, coupon and note in it.
     */
    private List<ItemFinishOrder> orderDataList;
    /**
     * Display rows: for each vendor a vendor row, its goods rows and a message row with count and
     * subtotal, then one balance row at the end.
     */
    private List<ItemFinishOrderList> orderViewList;
    private FinishOrderListAdapter finishAdapter;

    private IWXAPI api;
    private ACProgressFlower progressDialog;

    @Override
    public void setContentView() {

        setContentView(R.layout.activity_finish_order);

    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {

        initTitle(getString(R.string.check_order));

        tvContacts = (TextView) findViewById(R.id.tvContacts);
        tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
        tvReceiveAddress = (TextView) findViewById(R.id.tvReceiveAddress);
        lvGoods = (ListView) findViewById(R.id.lvGoods);
        rlAddress = (RelativeLayout) findViewById(R.id.rlAddress);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvSexType = (TextView) findViewById(R.id.tvSexType);
        rlSubmitOrder = (RelativeLayout) findViewById(R.id.rlSubmitOrder);
        rlBlank = (RelativeLayout) findViewById(R.id.rlBlank);
        rlBlock = (RelativeLayout) findViewById(R.id.rlBlock);

    }

    /**
     * 初始化监听器
     */
    @Override
    public void initListeners() {

        rlAddress.setOnClickListener(this);
        rlSubmitOrder.setOnClickListener(this);

    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {

        payList = new ArrayList<>();
        payList.add(getString(R.string.pay_type_ali_pay));
        payList.add(getString(R.string.pay_type_wx_pay));

        // The cast assumes the extra is a serialized ArrayList of cart rows; a missing extra makes
        // the loops below fail with a null list.
        goodsList = (ArrayList<ItemShoppingCartList>) getIntent().getSerializableExtra("goodsList");

        orderViewList = new ArrayList<>();
        orderDataList = new ArrayList<>();

        int vendorNo = 0;
        int i;
        // 商家列表
        for (i = 0; i < goodsList.size(); i++) {
            // 商家
            ItemFinishOrderList item = new ItemFinishOrderList();
            item.setViewType(ItemFinishOrderList.TYPE_VENDOR);
            item.setVendorName(goodsList.get(i).getVendorName());
            // vendorNo counts vendors from 0 and tags every display row with its vendor, so the
            // adapter can tell which group a row belongs to.
            item.setVendorNo(vendorNo);
            orderViewList.add(item);

            ItemFinishOrder itemFinish = new ItemFinishOrder();
            itemFinish.setVendorId(goodsList.get(i).getVendorId());
            String vendorId = goodsList.get(i).getVendorId();

            String totalVendorPrice = "0";
            int totalVendorCount = 0;
            // 循环同一商家下面的所有商品,找到下一个商家
            for (i++; i < goodsList.size() && vendorId.equals(goodsList.get(i).getVendorId()); i++) {
                // 商品
                ItemFinishOrderList goodsItem = new ItemFinishOrderList();
                goodsItem.setViewType(ItemFinishOrderList.TYPE_GOODS);
                goodsItem.setGoodsCount(goodsList.get(i).getProductAmount());
                goodsItem.setGoodsCover(goodsList.get(i).getProductCover());
                goodsItem.setGoodsName(goodsList.get(i).getProductName());
                goodsItem.setGoodsPrice(goodsList.get(i).getProductPrice());
                goodsItem.setGoodsBrief(goodsList.get(i).getProductBrief());
                goodsItem.setVendorNo(vendorNo);

                // The line subtotal goes into both the vendor's total and the order-wide
                // totalPrice. Example: price 12.5 with count 2 adds 25 to each.
                totalVendorPrice = Arith.add(totalVendorPrice, Arith.mul(goodsItem.getGoodsPrice(), goodsItem.getGoodsCount()));
                totalPrice = Arith.add(totalPrice, Arith.mul(goodsItem.getGoodsPrice(), goodsItem.getGoodsCount()));
                // The count is parsed as an int; a non-numeric count throws NumberFormatException
                // here.
                totalVendorCount += Integer.valueOf(goodsItem.getGoodsCount());

                orderViewList.add(goodsItem);
            }

            // 将商品总数和总额保存到订单中
            itemFinish.setVendorFee(totalVendorPrice);
            orderDataList.add(itemFinish);

            // 总数，总额
            ItemFinishOrderList messageItem = new ItemFinishOrderList();
            messageItem.setViewType(ItemFinishOrderList.TYPE_MESSAGE);
            messageItem.setTotalCount(totalVendorCount);
            messageItem.setTotalPrice(totalVendorPrice);
            messageItem.setVendorNo(vendorNo);
            orderViewList.add(messageItem);

            vendorNo++;
            // 停在下一个商家上，抵消外层循环的自增
            i--;
        }

        // 余额
        ItemFinishOrderList item = new ItemFinishOrderList();
        item.setViewType(ItemFinishOrderList.TYPE_BALANCE);
        orderViewList.add(item);

        // The adapter gets both lists. It is expected to call refreshActualFee when a vendor's
        // delivery choice changes, and this override writes the result back into the activity's
        // fields.
        finishAdapter = new FinishOrderListAdapter(context, orderViewList, orderDataList) {
            @Override
            public void refreshActualFee() {
                // 计算实际支付额
                finalPay = "0";
                for (int i = 0; i < orderDataList.size(); i++) {
                    float deliveryFee = Float.valueOf(orderDataList.get(i).getDeliveryFee());

                    // A vendor's delivery fee counts only when it is positive and the vendor
                    // subtotal is below its free-delivery threshold. Example: subtotal 50,
                    // threshold 60 and fee 5 add 5; a subtotal of 60 or more adds nothing.
                    if (deliveryFee > 0 && Float.valueOf(Arith.sub(orderDataList.get(i).getVendorFee(), orderDataList.get(i).getTotalFee())) < 0) {
                        finalPay = Arith.add(finalPay, orderDataList.get(i).getDeliveryFee());
                    }
                }
                finalPay = Arith.add(finalPay, totalPrice);

                // The balance is used first. Example: finalPay 55 and balance 20 show -20 on the
                // balance row and 35 to pay; a balance of 80 shows -55 and 0 to pay.
                if (Float.valueOf(Arith.sub(cashBalance, finalPay)) < 0) {
                    finishAdapter.updateBalance("-" + cashBalance);
                    tvPrice.setText(Arith.sub(finalPay, cashBalance) + getString(R.string.yuan_unit));
                } else {
                    finishAdapter.updateBalance("-" + finalPay);
                    tvPrice.setText("0" + getString(R.string.yuan_unit));
                }

                finishAdapter.notifyDataSetChanged();
            }
        };

        lvGoods.setAdapter(finishAdapter);

        dialog = DialogPlus.newDialog(context)
                .setAdapter(new PayTypeAdapter(context, payList))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // Position 0 does nothing and leaves the dialog open; 1 selects Alipay and
                        // 2 selects WeChat Pay, and any other position would submit with the
                        // previous payType.
                        if (position > 0) {
                            switch (position) {
                                case 1:
                                    payType = "alipay";
                                    break;
                                case 2:
                                    payType = "wxpay";
                                    break;
                            }

                            payForProducts();
                            dialog.dismiss();
                        }
                    }
                })
                .setGravity(Gravity.BOTTOM)
                .create();

        // Runs after the adapter is set, because the response handler updates finishAdapter and
        // the price text.
        getDeliveryAndCouponInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EDIT_ADDRESS:
                // Reloads for any result code, so the default address and delivery options are
                // fetched again even if the user backed out without editing.
                getDeliveryAndCouponInfo();
                break;
            case PAY_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    // Passes success back to this screen's caller and closes the confirmation page
                    // once payment has finished.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rlAddress:
                // 跳转到地址列表页面
                startActivityForResult(new Intent(context, ShoppingAddressActivity.class), EDIT_ADDRESS);
                break;
            case R.id.rlSubmitOrder:
                // 提交订单
                if (hasAddress) {
                    // Recomputes finalPay first so the check below uses the current delivery
                    // choices and balance.
                    finishAdapter.refreshActualFee();
                    // When the balance is short, finalPay becomes the remainder to pay externally
                    // and the payment-type dialog opens. Otherwise the order is paid from the
                    // balance alone with an empty payType.
                    if (Float.valueOf(finalPay) > Float.valueOf(cashBalance)) {
                        finalPay = Arith.sub(finalPay, cashBalance);
                        dialog.show();
                    } else {
                        payType = "";
                        payForProducts();
                    }
                } else {
                    ToastUtils.showMessage(getString(R.string.shopping_address_hint));
                }

                break;
        }

    }

    /**
     * 获取配送与优惠券信息
     */
    private void getDeliveryAndCouponInfo() {
        // 接口参数
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "Pinnc.getDeliveryAndCouponInfo");
        hashMap.put("userId", MyCache.getUserId());
        // Fixed at "0" here; the server answers with the default address, which is stored in
        // MyCache for payForProducts.
        hashMap.put("addressId", "0");

        JSONObject productInfo = new JSONObject();
        try {
            int i = 0;

            // 商家下面商品列表
            while (i < goodsList.size()) {
                JSONArray jsonArray = new JSONArray();
                // 单个商家
                int vendorPosition = i;
                // 商家下面的商品
                for (i++; i < goodsList.size() && goodsList.get(i).getIsGoods(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("productId", goodsList.get(i).getProductId());
                    jsonObject.put("buyAmount", goodsList.get(i).getProductAmount());

                    jsonArray.put(jsonObject);
                }

                // productsInfo maps each vendorId to an array of {productId, buyAmount}; a
                // repeated vendorId would overwrite the earlier array.
                productInfo.put(goodsList.get(vendorPosition).getVendorId(), jsonArray);
            }

        } catch (Exception e) {
            Logger.e("getDeliveryAndCouponInfo productsInfo error=" + e);
        }

        Logger.i("productsInfo", productInfo.toString());

        hashMap.put("productsInfo", productInfo.toString());

        AsyncHttpClient client = new AsyncHttpClient();
        // HttpSort.sort prepares the parameter map for the request; the response is handled on the
        // callback and must contain ret, and on ret 200 data.code.
        client.post("https://shop-service.example/v1_1/", HttpSort.sort(hashMap), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String returns = new String(bytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(returns);
                    Logger.i("getDeliveryAndCouponInfo", "getDeliveryAndCouponInfo=" + jsonObject.toString());

                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject jo = jsonObject.getJSONObject("data");
                        if (jo.getInt("code") == 0) {
                            JSONObject info = jo.getJSONObject("info");

                            int len = orderDataList.size();
                            // Each vendor in orderDataList must have an entry under its vendorId
                            // in info; a missing key throws. The catch below then skips the
                            // balance, list refresh and address update.
                            for (int i1 = 0; i1 < len; i1++) {
                                // 单个商家
                                JSONObject vendorInfo = info.getJSONObject(orderDataList.get(i1).getVendorId());
                                orderDataList.get(i1).setCouponId(vendorInfo.getString("couponId"));
                                orderDataList.get(i1).setCouponFee(vendorInfo.getString("couponFee"));

                                // 配送列表
                                JSONArray deliveryArray = vendorInfo.getJSONArray("delivery");
                                List<ItemDelivery> deliveryList = new ArrayList<>();
                                for (int j = 0; j < deliveryArray.length(); j++) {
                                    JSONObject deliveryObject = deliveryArray.getJSONObject(j);
                                    // 单个配送
                                    ItemDelivery item = new ItemDelivery();
                                    item.setType(deliveryObject.getInt("type"));
                                    item.setDes(deliveryObject.getString("des"));
                                    item.setFee(deliveryObject.getString("fee"));
                                    // The server's free_total becomes the threshold that
                                    // refreshActualFee compares with the vendor subtotal.
                                    item.setTotalFee(deliveryObject.getString("free_total"));

                                    deliveryList.add(item);
                                }

                                orderDataList.get(i1).setDeliveryList(deliveryList);
                            }

                            cashBalance = info.getString("cashBalance");
                            // This first display compares the balance with totalPrice alone, since
                            // no delivery type is chosen yet; refreshActualFee later adds delivery
                            // fees.
                            if (Float.valueOf(Arith.sub(cashBalance, totalPrice)) < 0) {
                                finishAdapter.updateBalance("-" + cashBalance);
                                tvPrice.setText(Arith.sub(totalPrice, cashBalance) + getString(R.string.yuan_unit));
                            } else {
                                finishAdapter.updateBalance("-" + totalPrice);
                                tvPrice.setText("0" + getString(R.string.yuan_unit));
                            }
                            finishAdapter.updateDataList(orderDataList);

                            finishAdapter.notifyDataSetChanged();

                            // 默认地址
                            JSONObject addressObject = info.getJSONObject("defaultAddress");
                            // The presence of an "address" key decides whether an address exists:
                            // hasAddress, which block is visible, and whether submit is allowed
                            // all follow from it.
                            if (addressObject.has("address")) {
                                hasAddress = true;

                                rlBlock.setVisibility(View.VISIBLE);
                                rlBlank.setVisibility(View.GONE);

                                // Stored in MyCache so payForProducts sends the same addressId the
                                // user sees here.
                                MyCache.setDefaultAddressId(addressObject.getString("addressId"));

                                // 设置地址与电话
                                tvReceiveAddress.setText(addressObject.getString("address"));
                                tvContacts.setText(addressObject.getString("consigneeName"));
                                tvPhoneNumber.setText(addressObject.getString("contactNumber"));
                                tvSexType.setText(addressObject.getString("sex"));
                            } else {
                                hasAddress = false;

                                rlBlock.setVisibility(View.GONE);
                                rlBlank.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showMessage(jo.getString("message"));
                        }
                    } else if (jsonObject.getInt("ret") == 401) {
                        // A 401 ret logs the user off; other ret values are ignored without a
                        // message.
                        Login.logOff();
                    }

                } catch (Exception e) {
                    Logger.e("getDeliveryAndCouponInfo error=" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });

    }

    /**
     * 提交订单，支付
     */
    private void payForProducts() {
        // 接口参数
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "Pinnc.payForProducts");
        hashMap.put("userId", MyCache.getUserId());
        hashMap.put("addressId", MyCache.getDefaultAddressId());

        // Sends the external amount only when a payment type was chosen; finalPay has already been
        // reduced by the balance in onClick.
        if (!TextUtils.isEmpty(payType)) {
            hashMap.put("otherType", payType);
            hashMap.put("otherFee", String.valueOf(finalPay));
        }

        JSONObject productInfo = new JSONObject();
        // Counts vendor groups in the same order as initData built orderDataList, so both lists
        // must list vendors in the same order.
        int vendorPosition = 0;
        try {
            int i = 0;

            // 商家下面商品列表
            while (i < goodsList.size()) {
                JSONArray jsonArray = new JSONArray();
                JSONObject vendorObject = new JSONObject();

                // 商家下面的商品
                for (i++; i < goodsList.size() && goodsList.get(i).getIsGoods(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("productId", goodsList.get(i).getProductId());
                    jsonObject.put("buyAmount", goodsList.get(i).getProductAmount());

                    jsonArray.put(jsonObject);
                }

                vendorObject.put("couponId", orderDataList.get(vendorPosition).getCouponId());
                // A delivery type of 0 means none was chosen. The method returns before the
                // request and before the progress dialog is created, so nothing needs dismissing.
                if (orderDataList.get(vendorPosition).getDeliveryType() == 0) {
                    ToastUtils.showMessage(getString(R.string.please_select_delivery_type));
                    return;
                }
                vendorObject.put("deliveryType", orderDataList.get(vendorPosition).getDeliveryType());
                vendorObject.put("deliveryFee", String.valueOf(orderDataList.get(vendorPosition).getDeliveryFee()));
                vendorObject.put("userNote", orderDataList.get(vendorPosition).getUserNote());
                vendorObject.put("items", jsonArray);

                // After the inner loop, i - 1 is the last row consumed for this vendor (the vendor
                // row itself when it has no goods). Its vendorId keys the entry holding couponId,
                // deliveryType, deliveryFee, userNote and items.
                productInfo.put(goodsList.get(i - 1).getVendorId(), vendorObject);
                vendorPosition++;
            }

        } catch (Exception e) {
            Logger.e("payForProducts productsInfo error=" + e);
        }

        Logger.i("payForProducts productsInfo=" + productInfo.toString());

        hashMap.put("productsInfo", productInfo.toString());

        // Created and shown only once the request is about to go out; onFinish dismisses it after
        // either success or failure.
        progressDialog = new ACProgressFlower.Builder(this)
                .direction(100)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://shop-service.example/v1_1/", HttpSort.sort(hashMap), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String returns = new String(bytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(returns);
                    Logger.i("payForProducts", "payForProducts=" + jsonObject.toString());

                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject jo = jsonObject.getJSONObject("data");
                        if (jo.getInt("code") == 0) {
                            // 商品信息提交成功
                            switch (payType) {
                                case "":
                                    startActivityForResult(new Intent(context, PayFinishActivity.class)
                                            .putExtra("person", tvContacts.getText().toString())
                                            .putExtra("address", tvReceiveAddress.getText().toString()), PAY_RESULT);
                                    break;
                                case "alipay":
                                    // For Alipay, info.tradeNo is a plain string, and the amount
                                    // charged is finalPay, the remainder after the balance.
                                    String tradeNo = jo.getJSONObject("info").getString("tradeNo");

                                    ALiPayUtils alPay = new ALiPayUtils(context, tradeNo, String.valueOf(finalPay), new ALiPayUtils.PaySucceed() {
                                        @Override
                                        public void onSuccess() {
                                            ToastUtils.showMessage(getResources().getString(R.string.pay_success));

                                            startActivityForResult(new Intent(context, PayFinishActivity.class)
                                                    .putExtra("person", tvContacts.getText().toString())
                                                    .putExtra("address", tvReceiveAddress.getText().toString()), PAY_RESULT);
                                        }
                                    }, new ALiPayUtils.PayAffirm() {
                                        @Override
                                        public void onAffirm() {
                                            ToastUtils.showMessage(getResources().getString(R.string.confirm_payment));
                                        }
                                    }, new ALiPayUtils.PayDefeated() {
                                        @Override
                                        public void onDefeated() {
                                            ToastUtils.showMessage(getResources().getString(R.string.payment_failed));

                                            startActivityForResult(new Intent(context, PayFinishActivity.class), PAY_RESULT);
                                        }
                                    });
                                    alPay.submit();
                                    break;
                                case "wxpay":
                                    // For WeChat Pay, info.tradeNo is an object carrying the
                                    // fields PayReq needs, from appid through sign.
                                    JSONObject tradeNojo = jo.getJSONObject("info").getJSONObject("tradeNo");

                                    PayReq req = new PayReq();

                                    api = WXAPIFactory.createWXAPI(context, null);
                                    api.registerApp("YOUR_WX_APP_ID");
                                    // The result of openWXApp is used as the installed check; when
                                    // it is false no request is sent, and no toast is shown in
                                    // that branch.
                                    boolean isPayInstalled = api.openWXApp();

                                    if (isPayInstalled) {
                                        req.appId = tradeNojo.getString("appid");
                                        req.partnerId = tradeNojo.getString("partnerid");
                                        req.prepayId = tradeNojo.getString("prepayid");
                                        req.packageValue = tradeNojo.getString("package");
                                        req.nonceStr = tradeNojo.getString("noncestr");
                                        req.timeStamp = tradeNojo.getString("timestamp");
                                        req.sign = tradeNojo.getString("sign");

                                        api.sendReq(req);
                                    }

                                    // Cancel and fail open the finish page without extras; success
                                    // opens it with contact and address, all using PAY_RESULT so
                                    // onActivityResult can close this screen.
                                    WXRxBus mRxBus = new WXRxBus() {
                                        @Override
                                        public void cancel() {
                                            startActivityForResult(new Intent(context, PayFinishActivity.class), PAY_RESULT);
                                        }

                                        @Override
                                        public void fail() {
                                            startActivityForResult(new Intent(context, PayFinishActivity.class), PAY_RESULT);
                                        }

                                        @Override
                                        public void success() {
                                            startActivityForResult(new Intent(context, PayFinishActivity.class)
                                                    .putExtra("person", tvContacts.getText().toString())
                                                    .putExtra("address", tvReceiveAddress.getText().toString()), PAY_RESULT);
                                        }
                                    };
                                    break;
                            }
                        }

                        // Shown for every ret of 200, whether or not code was 0 and a payment
                        // started.
                        ToastUtils.showMessage(jo.getString("message"));
                    } else if (jsonObject.getInt("ret") == 401) {
                        Login.logOff();
                    }

                } catch (Exception e) {
                    Logger.e("payForProducts error=" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showMessage("网络连接失败");
            }

            @Override
            public void onFinish() {
                // Also runs after onFailure, so the progress dialog is closed whatever the outcome
                // of the request.
                progressDialog.dismiss();
            }
        });
    }

}
