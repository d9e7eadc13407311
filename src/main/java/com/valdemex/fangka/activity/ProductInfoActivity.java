/*
 * Shows a product page in a WebView and lets the user buy one unit of it. initData takes the page
 * address from the "linkUrl" extra, loads it, and cuts the product and vendor ids out of it by
 * splitting on "=" and "&". The pay button calls pay(), which posts a Pinnc.payForProducts request
 * built from those ids and the cached user id. The reply is then turned into a success or failure
 * toast, or a log-off when the session has expired.
 */
package com.valdemex.fangka.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * H5商品详情
 */
public class ProductInfoActivity extends BaseActivity {
    private WebView wvMain;
    private Button btnPay;
    private String vendorId;
    private String productId;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_product_info);
    }

    @Override
    public void initViews() {
        wvMain = (WebView) findViewById(R.id.wvMain);
        btnPay = (Button) findViewById(R.id.btnPay);
    }

    @Override
    public void initListeners() {
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    @Override
    public void initData() {
        initTitle(getIntent().getStringExtra("title"));
        // The link must contain at least two "=" characters, product id first and vendor id last.
        // For example, "page?a=12&b=7" splits into "page?a", "12&b" and "7", which gives productId
        // "12" and vendorId "7".
        String[] arr = getIntent().getStringExtra("linkUrl").split("=");
        vendorId = arr[2];
        productId = arr[1].split("&")[0];
        wvMain.loadUrl(getIntent().getStringExtra("linkUrl"));

        WebSettings settings = wvMain.getSettings();
        settings.setJavaScriptEnabled(true);

        // Each link is loaded into the same WebView and the method returns true, so navigation
        // stays inside this screen instead of opening an external browser.
        wvMain.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void pay() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "Pinnc.payForProducts");
        hashMap.put("userId", MyCache.getUserId());
        // The order always uses address 0, no coupon, delivery type 0, zero delivery fee and an
        // empty note.
        hashMap.put("addressId", "0");

        try {
            JSONObject vendorObject = new JSONObject();
            vendorObject.put("couponId", "0");
            vendorObject.put("deliveryType", "0");
            vendorObject.put("deliveryFee", "0.0");
            vendorObject.put("userNote", "");

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("productId", productId);
            jsonObject.put("buyAmount", "1");
            jsonArray.put(jsonObject);

            vendorObject.put("items", jsonArray);

            JSONObject productInfo = new JSONObject();
            // productsInfo maps each vendor id to that vendor's order. Here it holds one vendor
            // with one item and a quantity of 1.
            productInfo.put(vendorId, vendorObject);

            hashMap.put("productsInfo", productInfo.toString());
        } catch (Exception e) {
            Logger.e("pay error=" + e);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // The parameters are passed through HttpSort.sort before posting.
        client.post("https://api.example/v1_1/", HttpSort.sort(hashMap), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String returns = new String(responseBody, "UTF-8");
                    JSONObject value = new JSONObject(returns);
                    Logger.i("pay", "pay=" + value.toString());
                    // Success needs both ret 200 and data.code 0. Ret 200 with any other code
                    // shows the failure toast, and ret 401 logs the user off. Other ret values
                    // give no feedback.
                    if (value.getInt("ret") == 200) {
                        if (value.getJSONObject("data").getInt("code") == 0) {
                            ToastUtils.showMessage(getString(R.string.book_success));
                        } else {
                            ToastUtils.showMessage(getString(R.string.book_fail));
                        }
                    } else if (value.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("pay error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
