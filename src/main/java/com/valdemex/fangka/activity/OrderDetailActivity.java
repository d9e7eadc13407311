/*
 * Shows the details of one order. initData fills the status and vendor name from intent extras at
 * once, then getOrderInfo posts Pinnc.getOrderInfo with the cached user id and the intent's
 * orderId. On a successful answer the handler replaces the vendor name, fills payment, order
 * number and times, and shows the reject section only when a rejected time is present. It also
 * builds the goods list sized to its rows and makes the vendor row open VendorActivity with the
 * returned farm id and name. A ret of 401 logs the user off, parse errors are logged, and network
 * failures are ignored.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.ShoppingListGoodsAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemShoppingListGoods;
import com.valdemex.fangka.utils.DensityUtil;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {

    private TextView tvVendorName;

    private TextView tvOrderStatus;
    private ListView lvGoods;
    private TextView tvActualPayment;

    private TextView tvOrderNumber;
    private TextView tvCreateTime;
    private TextView tvPayTime;
    private TextView tvDealTime;
    private TextView tvReceiveTime;

    private ShoppingListGoodsAdapter adapter;

    /**
     * Made visible only when the response carries a non-empty rejectedTime. Nothing here hides it
     * again.
     */
    private LinearLayout llReject;

    private TextView tvRejectTime;
    private TextView tvRejectReason;
    private TextView tvRejectNote;
    private TextView tvRejectOkTime;
    private RelativeLayout rlVendor;
    /**
     * Set from the response's farm fields and read by the vendor row's click listener, which
     * exists only after a successful load.
     */
    private String vendorId;
    private String vendorName;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.shopping_list_order_detail));

        tvVendorName = (TextView) findViewById(R.id.tvVendorName);
        tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatus);
        lvGoods = (ListView) findViewById(R.id.lvGoods);
        tvActualPayment = (TextView) findViewById(R.id.tvActualPayment);
        tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
        tvCreateTime = (TextView) findViewById(R.id.tvCreateTime);
        tvPayTime = (TextView) findViewById(R.id.tvPayTime);
        tvDealTime = (TextView) findViewById(R.id.tvDealTime);
        tvReceiveTime = (TextView) findViewById(R.id.tvReceiveTime);

        llReject = (LinearLayout) findViewById(R.id.llReject);

        tvReceiveTime = (TextView) findViewById(R.id.tvReceiveTime);
        tvRejectTime = (TextView) findViewById(R.id.tvRejectTime);
        tvRejectReason = (TextView) findViewById(R.id.tvRejectReason);
        tvRejectNote = (TextView) findViewById(R.id.tvRejectNote);
        tvRejectOkTime = (TextView) findViewById(R.id.tvRejectOkTime);

        rlVendor = (RelativeLayout) findViewById(R.id.rlVendor);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        // Filled from the caller before the request returns, so the screen is not blank while
        // loading. A successful response replaces the vendor name.
        tvOrderStatus.setText(getIntent().getStringExtra("orderStatus"));
        tvVendorName.setText(getIntent().getStringExtra("vendorName"));

        getOrderInfo();
    }

    private void getOrderInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Pinnc.getOrderInfo");
        map.put("userId", MyCache.getUserId());
        // The order to show is chosen only by this intent extra, together with the cached user id.
        map.put("orderId", getIntent().getStringExtra("orderId"));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://service.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(result);

                    Logger.i("getOrderInfo", "getOrderInfo=" + jsonObject.toString());
                    // ret is the outer status of the answer, and data.code 0 marks success of the
                    // call itself. The fields are filled only when both hold.
                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject info = data.getJSONObject("info");

                            vendorId = info.getString("farmId");
                            vendorName = info.getString("farmName");
                            tvVendorName.setText(info.getString("farmName"));

                            vendorId = info.getString("farmId");

                            // Example: shouldPay "30" with deliveryFee 5 shows "30(含运费5)", while a
                            // fee of 0 shows just "30". If deliveryFee is not numeric, getDouble
                            // throws and the remaining fields stay unfilled.
                            if (info.getDouble("deliveryFee") > 0) {
                                tvActualPayment.setText(info.getString("shouldPay") + "(含运费" + info.getString("deliveryFee") + ")");
                            } else {
                                tvActualPayment.setText(info.getString("shouldPay"));
                            }
                            tvOrderNumber.setText(info.getString("orderId"));
                            tvCreateTime.setText(info.getString("orderTime"));
                            tvPayTime.setText(info.getString("payTime"));
                            tvDealTime.setText(info.getString("dealTime"));

                            tvReceiveTime.setText(info.getString("receiveTime"));

                            // An empty rejectedTime means the order was not rejected, so the
                            // reject rows stay untouched.
                            if (!TextUtils.isEmpty(info.getString("rejectedTime"))) {
                                llReject.setVisibility(View.VISIBLE);
                                tvRejectTime.setText(info.getString("rejectedTime"));
                                tvRejectReason.setText(info.getString("rejectedReason"));
                                tvRejectNote.setText(info.getString("rejectedNote"));
                                tvRejectOkTime.setText(info.getString("rejectedOkTime"));
                            }

                            // Each response builds a new goods list and a new adapter rather than
                            // reusing earlier ones.
                            List<ItemShoppingListGoods> goodsList = new ArrayList<>();
                            JSONArray items = info.getJSONArray("items");
                            int itemCount = items.length();
                            for (int j = 0; j < itemCount; j++) {
                                ItemShoppingListGoods goods = new ItemShoppingListGoods();
                                JSONObject itemObj = items.getJSONObject(j);

                                goods.setGoodsName(itemObj.getString("itemTitle"));
                                goods.setGoodsBrief(itemObj.getString("itemBrief"));
                                goods.setGoodsCover(itemObj.getString("itemCover"));
                                goods.setUnitPrice(itemObj.getString("unitPrice"));
                                goods.setGoodsCount(itemObj.getString("buyAmount"));

                                goodsList.add(goods);
                            }
                            adapter = new ShoppingListGoodsAdapter(context, goodsList);
                            lvGoods.setAdapter(adapter);
                            // The list's height is fixed to 100.5dp per item, so 3 goods give
                            // three rows of height and no goods give height 0.
                            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(100.5f) * itemCount);
                            lvGoods.setLayoutParams(listParams);

                            // The listener is only installed here, so tapping the vendor row
                            // before the order loads does nothing.
                            rlVendor.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, VendorActivity.class);
                                    intent.putExtra("vendorId", vendorId);
                                    intent.putExtra("vendorName", vendorName);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else if (jsonObject.getInt("ret") == 401) {
                        // With ret 401, none of the order fields are filled. Control passes to
                        // Login.logOff.
                        Login.logOff();
                    }
                } catch (Exception e) {
                    // A missing key or a wrong type ends processing at the point where it occurs,
                    // leaving fields already set in place.
                    Logger.e("getOrderInfo error=" + e);
                }
            }

            // A network failure leaves only the status and vendor name from the intent on screen.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
