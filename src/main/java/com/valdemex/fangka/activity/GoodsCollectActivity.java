/*
 * Lists the products the current user has collected and opens a product's detail page on tap.
 * initData creates an empty list and calls getUserCollections. That method posts the request,
 * turns each returned entry into an ItemGoodsCollect, and only then creates the adapter over the
 * list. The click handler reads that same list, so a row position maps straight to
 * list.get(position).
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.GoodsCollectAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemGoodsCollect;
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

public class GoodsCollectActivity extends BaseActivity {
    private ListView lvGoods;
    private GoodsCollectAdapter adapter;
    /**
     * Filled only by the response handler. Rows and list positions match because the adapter is
     * built over this same list object.
     */
    private List<ItemGoodsCollect> list;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_goods_collect);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.collect_vendors));
        lvGoods = (ListView) findViewById(R.id.lvGoods);
    }

    @Override
    public void initListeners() {
        lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Passes the tapped row's productId under the key "productId" to the detail
                // screen.
                intent.putExtra("productId", list.get(position).getProductId());
                intent.setClass(context, GoodsDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        getUserCollections();
    }

    private void getUserCollections() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("service", "User.getUserCollections");
        // The user id comes from MyCache.getUserId and is sent together with ctype "1" to select
        // this kind of collection.
        paramsMap.put("userId", MyCache.getUserId());
        paramsMap.put("ctype", "1");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(paramsMap), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String data = new String(responseBody, "UTF-8");
                    JSONObject dataJson = new JSONObject(data);
                    Logger.i("getUserCollections","getUserCollections=  "+ dataJson.toString());
                    // ret 200 with code 0 fills the list, and ret 401 logs the user off through
                    // Login.logOff. Any other ret, or a nonzero code, leaves the list view empty.
                    if (dataJson.getInt("ret") == 200) {
                        JSONObject jsonObject = dataJson.getJSONObject("data");
                        if (jsonObject.getInt("code") == 0) {
                            JSONArray array = jsonObject.getJSONArray("list");
                            int arraySize = array.length();
                            // Each entry must have all seven keys. A missing key throws, the catch
                            // logs it and the adapter is never created, so even the entries added
                            // before it are not shown.
                            for (int i = 0; i < arraySize; i++) {
                                ItemGoodsCollect item = new ItemGoodsCollect();
                                JSONObject object = array.getJSONObject(i);
                                item.setProductId(object.getString("productId"));
                                item.setProductName(object.getString("productName"));
                                item.setBrief(object.getString("brief"));
                                item.setPic(object.getString("pic"));
                                item.setTotalPrice(object.getString("totalPrice"));
                                item.setCreateTime(object.getString("createTime"));
                                // The price unit is read from the key "priceUint", spelled as the
                                // server sends it.
                                item.setPriceUnit(object.getString("priceUint"));
                                list.add(item);
                            }
                            // The adapter is created once, after every entry has been added, and
                            // then attached to the list view.
                            adapter = new GoodsCollectAdapter(context, list);
                            lvGoods.setAdapter(adapter);
                        }
                    }else if(dataJson.getInt("ret") == 401){
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("getUserCollections error=" + e);
                }
            }

            // Network failures are ignored and the list view stays empty.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


}
