/*
 * Shows one product fetched from the server and lets the user choose a quantity, add it to the
 * cart, toggle it as a favourite, open the vendor page or go straight to checkout. getProductInfo
 * runs on every resume and fills the fields (inventory, price, vendor id and name, cover, cart
 * count, favourite flag) that onClick later reads. So the cart, checkout, vendor and plus-button
 * actions depend on at least one fetch having succeeded. Each of the four requests posts a
 * parameter map whose "service" entry names the server action, passed through HttpSort.sort. Each
 * treats a response as successful only when ret is 200 and data.code is 0.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemShoppingCartList;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener
{
    private TextView tvBrief, tvSpec, tvPrice, tvSold, tvBuy, tvGoodsCount, tvInventoryCount, tvAmountInCart;
    private ImageView ivGoods, ivShoppingCart, ivFavor;
    private RelativeLayout rlCountMinus, rlCountPlus, rlVendorInformation, rlAddGoods, rlSpec;
    private WebView wbBase;
    /**
     * Filled from the product info response and null until the first successful fetch; onClick
     * copies them into the vendor and checkout intents, so tapping those before the data arrives
     * passes nulls.
     */
    private String productId,
            vendorId,
            soldCount,
            price,
            cover,
            vendorName,
            productName,
            detailUrl,
            unit;
    /**
     * goodsCount is the chosen quantity and never drops below 1; amountInCart mirrors the server
     * cart count and is raised locally after each successful add; isCollection is 1 when
     * favourited and 0 otherwise, and picks which favourite request a tap sends.
     */
    private int goodsCount, amountInCart, inventory, isCollection;
    /**
     * Request code passed when the add-to-cart button opens the login screen.
     */
    private final static int START_LOGIN = 0;
    /**
     * Cover image options: cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel),
     * with the loading icon shown while loading, on failure and for an empty URI.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading)
            .showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();

    @Override
    public void setContentView()
    {
        setContentView(R.layout.activity_goods_detail);
    }

    @Override
    public void initViews()
    {
        ivGoods = (ImageView) findViewById(R.id.ivGoods);
        tvBrief = (TextView) findViewById(R.id.tvBrief);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvSold = (TextView) findViewById(R.id.tvSold);
        rlCountMinus = (RelativeLayout) findViewById(R.id.rlCountMinus);
        rlCountPlus = (RelativeLayout) findViewById(R.id.rlCountPlus);
        tvGoodsCount = (TextView) findViewById(R.id.tvTotalCount);
        tvInventoryCount = (TextView) findViewById(R.id.tvInventoryCount);
        rlVendorInformation = (RelativeLayout) findViewById(R.id.rlVendorInformation);
        ivShoppingCart = (ImageView) findViewById(R.id.ivShoppingCart);
        ivFavor = (ImageView) findViewById(R.id.ivFavor);
        rlAddGoods = (RelativeLayout) findViewById(R.id.rlAddGoods);
        ivShoppingCart = (ImageView) findViewById(R.id.ivShoppingCart);
        tvAmountInCart = (TextView) findViewById(R.id.tvAmountInCart);
        rlSpec = (RelativeLayout) findViewById(R.id.rlSpec);
        tvSpec = (TextView) findViewById(R.id.tvSpec);
        tvBuy = (TextView) findViewById(R.id.tvBuy);
        wbBase = (WebView) findViewById(R.id.wbBase);
    }

    @Override
    public void initListeners()
    {
        rlAddGoods.setOnClickListener(this);
        rlVendorInformation.setOnClickListener(this);
        rlCountPlus.setOnClickListener(this);
        rlCountMinus.setOnClickListener(this);
        ivShoppingCart.setOnClickListener(this);
        ivFavor.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
    }

    @Override
    public void initData()
    {
        // The title starts as the intent's product name and is replaced by the server's
        // productName once info arrives; productId from the intent is the key sent in every
        // request.
        initTitle(getIntent().getStringExtra("productName"));
        productId = getIntent().getStringExtra("productId");
        goodsCount = 1;
        tvGoodsCount.setText(String.valueOf(goodsCount));
    }

    /**
     * Fetching here rather than only at start means returning from another screen, such as the
     * cart or login, reloads the cart count and favourite state.
     */
    @Override
    protected void onResume()
    {
        getProductInfo();
        super.onResume();
    }

    @Override
    public void onClick(final View view)
    {
        switch (view.getId())
        {
            //跳转到购物车
            case R.id.ivShoppingCart:
                // amountInCart stays 0 until a fetch or add succeeds, so the cart opens only once
                // the server reports items in it.
                if (amountInCart > 0)
                {
                    startActivity(new Intent(context, ShoppingCartActivity.class));
                }
                break;
            //减少一个商品数
            case R.id.rlCountMinus:
                // The lower bound is 1: at 1 a tap changes nothing.
                if (goodsCount > 1)
                {
                    goodsCount--;
                    tvGoodsCount.setText(String.valueOf(goodsCount));
                }
                break;
            //增加一个商品数
            case R.id.rlCountPlus:
                // With inventory 3 the count goes 1, 2, 3 and then stops; before product info
                // arrives inventory is 0, so this button does nothing.
                if (goodsCount < inventory)
                {
                    goodsCount++;
                    tvGoodsCount.setText(String.valueOf(goodsCount));
                }
                break;
            //商家信息
            case R.id.rlVendorInformation:
                Intent intent = new Intent();
                intent.setClass(context, VendorActivity.class);
                intent.putExtra("vendorId",vendorId);
                intent.putExtra("vendorName",vendorName);
                startActivity(intent);
                break;
            //添加商品到购物车
            case R.id.rlAddGoods:
                // A null user id is treated as logged out; otherwise the current goodsCount is
                // sent.
                if (MyCache.getUserId() == null)
                {
                    //跳转到登陆
                    startActivityForResult(new Intent(context, LoginActivity.class), START_LOGIN);
                } else
                {
                    addToShoppingCart();
                }
                break;
            //去结算
            case R.id.tvBuy:
                // Buying now builds the same list shape as a cart selection, with a vendor header
                // row (isGoods false) then one product row (isGoods true), both selected. Quantity
                // and inventory go in as strings and the brief is read back from its TextView.
                List<ItemShoppingCartList> shoppingCartList = new ArrayList<>();
                ItemShoppingCartList itemVendor = new ItemShoppingCartList();
                itemVendor.setIsGoods(false);
                itemVendor.setIsSelect(true);
                itemVendor.setVendorName(vendorName);
                itemVendor.setVendorId(vendorId);
                shoppingCartList.add(itemVendor);
                ItemShoppingCartList itemGoods = new ItemShoppingCartList();
                itemGoods.setIsGoods(true);
                itemGoods.setIsSelect(true);
                itemGoods.setProductPrice(price);
                itemGoods.setProductName(productName);
                itemGoods.setProductId(productId);
                itemGoods.setProductCover(cover);
                itemGoods.setProductBrief(tvBrief.getText().toString());
                itemGoods.setProductAmount(String.valueOf(goodsCount));
                itemGoods.setInventory(String.valueOf(inventory));
                itemGoods.setVendorId(vendorId);
                shoppingCartList.add(itemGoods);
                // The list goes to FinishOrderActivity as a Serializable extra under "goodsList".
                startActivity(new Intent().setClass(context, FinishOrderActivity.class).putExtra("goodsList", (Serializable) shoppingCartList));
                break;
            //收藏
            case R.id.ivFavor:
                // This check uses the login state, not the user id, and opens login without a
                // request code; when logged in, isCollection 0 adds a favourite and any other
                // value removes it.
                if (!MyCache.getLoginState())
                {
                    startActivity(new Intent(context, LoginActivity.class));
                } else
                {
                    if (isCollection == 0)
                    {
                        addCollections();
                    } else
                    {
                        deleteCollections();
                    }
                }
                break;
        }
    }

    /**
     * 获取商品详情
     */

    private void getProductInfo()
    {
        // The user id is added only when one exists, so the request works for logged-out users
        // too.
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Pinnc.getProductInfo");
        map.put("productId", productId);
        //如果是登陆状态，则带上userId
        if (MyCache.getUserId() != null)
        {
            map.put("user_Id", MyCache.getUserId());
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    String resultString = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(resultString);
                    Logger.i("getProductInfo", "getProductInfo=  " + json.toString());
                    // Only ret 200 with data.code 0 updates the screen; any other value leaves it
                    // unchanged. A missing key or bad JSON throws and is caught below and only
                    // logged, so fields set before the failing key keep their new values.
                    int ret = json.getInt("ret");
                    if (ret == 200)
                    {
                        JSONObject data = json.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0)
                        {
                            JSONObject info = data.getJSONObject("info");
                            inventory = info.getInt("inventory");
                            soldCount = info.getString("sale");
                            price = info.getString("totalPrice");
                            unit = info.getString("unit");
                            isCollection = info.getInt("isCollection");
                            amountInCart = info.getInt("amountInCart");
                            // A zero count switches to the empty-cart icon; a non-zero count
                            // leaves the icon as it is.
                            if (amountInCart == 0)
                            {
                                ivShoppingCart.setImageResource(R.drawable.icon_shopping_cart_zero);
                            }
                            tvAmountInCart.setText(String.valueOf(amountInCart));
                            vendorId = info.getString("farmId");
                            vendorName = info.getString("farmName");
                            detailUrl = info.getString("detailUrl");
                            // The favourite icon follows the server flag: 1 shows the collected
                            // icon, any other value shows the plain icon and normalises
                            // isCollection to 0.
                            if(info.getInt("isCollection")==1){
                                ivFavor.setImageResource(R.drawable.icon_goods_collect);
                                isCollection = 1;
                            }else{
                                ivFavor.setImageResource(R.drawable.icon_goods_favourite);
                                isCollection = 0;
                            }
                            productName = info.getString("productName");
                            initTitle(productName);
                            String spec = info.getString("specifications");
                            // An empty or missing-text specification hides the whole spec row
                            // instead of showing a blank label.
                            if (TextUtils.isEmpty(spec))
                            {
                                rlSpec.setVisibility(View.GONE);
                            } else
                            {
                                tvSpec.setText(spec);
                            }
                            cover = info.getString("cover");
                            ImageLoader.getInstance().displayImage(cover, ivGoods, options);
                            // Labels are built as prefix, number, unit; inventory 20 with unit
                            // "kg" shows the inventory label followed by "20kg". Price is shown
                            // followed by its own priceUnit.
                            tvInventoryCount.setText(getString(R.string.inventory) + String.valueOf(inventory) + unit);
                            tvPrice.setText(price + info.getString("priceUnit"));
                            tvSold.setText(getString(R.string.sold) + soldCount + unit);
                            tvBrief.setText(info.getString("brief"));
                            // JavaScript is enabled and a client is set on the same WebView right
                            // after the load call.
                            wbBase.loadUrl(detailUrl);
                            // 设置WebView属性，能够执行Javascript脚本
                            wbBase.getSettings().setJavaScriptEnabled(true);
                            wbBase.setWebViewClient(new WebViewClient()
                            {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url)
                                {
                                    // Links tapped in the detail page load inside this WebView;
                                    // returning true tells WebView the app handled the URL itself.
                                    view.loadUrl(url);
                                    return true;
                                }
                            });
                        }
                    }
                } catch (Exception e)
                {
                    Logger.e("getProductInfo error=" + e);
                }
            }

            // Network failures are ignored, so the screen keeps whatever it showed before.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
            }
        });
    }

    /**
     * 添加商品到购物车
     */

    private void addToShoppingCart()
    {
        // Sends the user id, product id and chosen quantity.
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.addToShoppingCart");
        map.put("userId", MyCache.getUserId());
        map.put("productId", productId);
        map.put("productAmount", String.valueOf(goodsCount));
        // Quantity is copied when the request is sent, so the local cart count grows by what was
        // sent even if the user changes the count before the reply; with 2 in the cart and 3 added
        // it shows 5.
        final int addAmount = goodsCount;
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    String resultString = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(resultString);
                    Logger.i("addToShoppingCart", "addToShoppingCart=  " + json.toString());
                    int ret = json.getInt("ret");
                    if (ret == 200)
                    {
                        JSONObject data = json.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0)
                        {
                            amountInCart += addAmount;
                            tvAmountInCart.setText(String.valueOf(amountInCart));
                            ivShoppingCart.setImageResource(R.drawable.icon_shopping_cart_in_goods_detail);
                        }
                        // The server message is shown whenever ret is 200, whether the add
                        // succeeded or not.
                        ToastUtils.showMessage(data.getString("message"));
                    } else if (ret == 401)
                    {
                        // ret 401 calls Login.logOff.
                        Login.logOff();
                    }
                } catch (Exception e)
                {
                    Logger.e("addToShoppingCart error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // Unlike the other requests here, a failed add shows a network failure toast.
                ToastUtils.showMessage("网络连接失败");
            }
        });
    }
    /**
     * 收藏商品
     */
    private void addCollections()
    {
        // Uses the same parameters as deleteCollections (product id as pId, ctype "1", user id)
        // and differs only in the service name.
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.addCollectoins");
        map.put("pId", productId);
        map.put("ctype", "1");
        map.put("userId", MyCache.getUserId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    String resultString = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(resultString);
                    Logger.i("addCollections", "addCollections=  " + json.toString());
                    int ret = json.getInt("ret");
                    if (ret == 200)
                    {
                        JSONObject data = json.getJSONObject("data");
                        int code = data.getInt("code");
                        // The flag and icon change only on code 0, so the next tap on the
                        // favourite icon sends a delete instead of another add.
                        if(code == 0){
                            isCollection = 1;
                            ivFavor.setImageResource(R.drawable.icon_goods_collect);
                        }
                        ToastUtils.showMessage(data.getString("message"));
                    } else if (ret == 401)
                    {
                        // ret 401 calls Login.logOff.
                        Login.logOff();
                    }
                } catch (Exception e)
                {
                    Logger.e("addCollections error=" + e);
                }
            }

            // Failures are ignored, leaving the favourite state as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
            }
        });
    }
    /**
     * 取消收藏
     */
    private void deleteCollections()
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.deleteUserCollection");
        map.put("pId", productId);
        map.put("ctype", "1");
        map.put("userId", MyCache.getUserId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    String resultString = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(resultString);
                    Logger.i("deleteUserCollection", "deleteUserCollection=  " + json.toString());
                    int ret = json.getInt("ret");
                    if (ret == 200)
                    {
                        JSONObject data = json.getJSONObject("data");
                        int code = data.getInt("code");
                        // On success the flag returns to 0, so the next tap sends an add again.
                        if(code == 0){
                            isCollection = 0;
                            ivFavor.setImageResource(R.drawable.icon_goods_favourite);
                        }
                        // The server message is shown for any code when ret is 200.
                        ToastUtils.showMessage(data.getString("message"));
                    }
                } catch (Exception e)
                {
                    Logger.e("deleteUserCollection error=" + e);
                }
            }

            // Failures are ignored, leaving the favourite state as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
            }
        });
    }
}
