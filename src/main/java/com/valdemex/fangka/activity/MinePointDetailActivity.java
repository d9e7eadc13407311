/*
 * Shows one redeemable item with its point cost and lets the user spend points on it. initData
 * reads the cost, the user's balance, a picture URL and an exchangeId from the launching Intent.
 * When the cost exceeds the balance it shows the shortfall and greys the button, attaching no
 * click listener. Otherwise a click posts User.exchangeIntegrate, and a success code opens
 * MinePointExchangeActivity with the balance left after the exchange.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

public class MinePointDetailActivity extends BaseActivity {
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mine_point_detail);
    }

    private ImageView ivDetail;
    private TextView tvGoodsPoint, tvLackPoint;
    private Button btnExchange;

    @Override
    public void initViews() {
        initTitle(getString(R.string.mine_point_exchange_detail));
        ivDetail = (ImageView) findViewById(R.id.ivDetail);
        tvGoodsPoint = (TextView) findViewById(R.id.tvGoodsPoint);
        tvLackPoint = (TextView) findViewById(R.id.tvLackPoint);
        btnExchange = (Button) findViewById(R.id.btnExchange);
    }

    @Override
    public void initListeners() {

    }

    /**
     * Set only in initData and read later by the click handler and the response callback. Both
     * default to 0 when the extra is absent; 0 > 0 is false, so that case takes the exchange
     * branch.
     */
    private int goodsPoint, point;

    @Override
    public void initData() {
        tvGoodsPoint.setText(String.format(getString(R.string.mine_point_goods_point), point));
        goodsPoint = getIntent().getIntExtra("goodsPoint", 0);
        point = getIntent().getIntExtra("point", 0);
        tvGoodsPoint.setText(String.format(getString(R.string.mine_point_goods_point), goodsPoint));
        // Example: goodsPoint 300 and point 120 show a shortfall of 180, and taps do nothing
        // because no listener is set. goodsPoint 300 and point 300 take the else branch.
        if (goodsPoint > point) {
            tvLackPoint.setVisibility(View.VISIBLE);
            tvLackPoint.setText(String.format(getString(R.string.mine_point_lack_point), goodsPoint - point));
            btnExchange.setBackgroundColor(getResources().getColor(R.color.gray));
        } else {
            btnExchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeats the branch condition; neither field changes after initData, so this
                    // check holds whenever the listener exists.
                    if (goodsPoint <= point) {
                        //兑换
                        exchangeIntegrate();
                    }

                }
            });

        }
        // A missing picUrl yields null, which the options below show as the loading icon.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("picUrl"), ivDetail, options);
    }

    /**
     * The reply has an outer ret status and an inner data.code; only ret 200 with code 0 counts as
     * a completed exchange.
     */
    private void exchangeIntegrate() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("service", "User.exchangeIntegrate");
        fields.put("userId", MyCache.getUserId());
        fields.put("exchangeId", getIntent().getStringExtra("exchangeId"));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://points-service.example/v1_1/", HttpSort.sort(fields), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    String json = new String(binaryData, "UTF-8");
                    JSONObject jsonObject = new JSONObject(json);
                    Logger.i("exchangeIntegrate", "exchangeIntegrate=  " + jsonObject.toString());
                    int ret = jsonObject.getInt("ret");
                    if (ret == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0) {//成功
                            Intent mIntent = new Intent();
                            mIntent.setClass(context, MinePointExchangeActivity.class);
                            // Passed as a String; for example, point 500 and goodsPoint 300 send
                            // "200", which the next screen hands to its adapter.
                            mIntent.putExtra("userPoint", String.valueOf(point - goodsPoint));
                            startActivity(mIntent);
                        }

                        // Runs for both success and error codes, so the server's message is shown
                        // either way. A missing message key throws into the catch below.
                        if (!TextUtils.isEmpty(data.getString("message")))
                            ToastUtils.showMessage(data.getString("message"));

                    } else if (ret == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key is only logged; the user gets no feedback.
                    Logger.e("exchangeIntegrate error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                ToastUtils.showMessage(getString(R.string.submit_fail));
            }
        });

    }

    /**
     * Built when the instance is created, before initData reads it. RGB_565 uses two bytes per
     * pixel instead of four, and one icon serves as the loading, failure and empty-URI
     * placeholder.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading)
            .showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();
}
