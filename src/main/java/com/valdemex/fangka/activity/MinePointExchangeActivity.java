/*
 * Lists the goods that can be bought with points in the cached park. initData resets the goods
 * list and posts Beseness.getExchangesVisit. On ret 200 and data.code 0, the callback builds one
 * ItemMinePointGoods per entry in data.list.list. It then binds a MinePointGoodsAdapter that also
 * receives the userPoint string extra.
 */
package com.valdemex.fangka.activity;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.MinePointGoodsAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemMinePointGoods;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.MyCache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MinePointExchangeActivity extends BaseActivity {
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mine_point_exchange);
    }

    private ImageView ivUserIcon;
    private TextView tvUserName, tvPoint;
    private GridView gvGoods;

    @Override
    public void initViews() {
        initTitle(getString(R.string.mine_point_exchange_goods));
        ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvPoint = (TextView) findViewById(R.id.tvPoint);
        gvGoods = (GridView) findViewById(R.id.gvGoods);
    }

    @Override
    public void initListeners() {

    }

    private List<ItemMinePointGoods> goodsList;
    private MinePointGoodsAdapter adapter;

    @Override
    public void initData() {
        // A fresh list each time initData runs, so items from an earlier load are not carried
        // over.
        goodsList = new ArrayList<>();
        getExchangesVisit();
    }

    private void getExchangesVisit() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("service", "Beseness.getExchangesVisit");
        fields.put("parkId", MyCache.getParkId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://points-service.example/v1_1/", HttpSort.sort(fields), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    String json = new String(binaryData, "UTF-8");
                    JSONObject jsonObject = new JSONObject(json);
                    Logger.i("getExchangesVisit", "getExchangesVisit=  " + jsonObject.toString());
                    int ret = jsonObject.getInt("ret");
                    if (ret == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0) {//成功
                            JSONObject listObj = data.getJSONObject("list");
                            // The items sit two levels down: data.list is an object whose own list
                            // key holds the array.
                            JSONArray array = listObj.getJSONArray("list");
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject obj = array.getJSONObject(i);
                                ItemMinePointGoods goods = new ItemMinePointGoods();
                                // getString and getInt throw on a missing key. That stops the loop
                                // and skips setAdapter, though items already added stay in
                                // goodsList.
                                goods.setCoverPhoto(obj.getString("coverPhoto"));
                                goods.setGoodsName(obj.getString("name"));
                                goods.setIntegrate(obj.getInt("integrate"));
                                goods.setId(obj.getString("id"));
                                goodsList.add(goods);
                            }
                            // Created only after every item is parsed. userPoint arrives as a
                            // String, e.g. "200" from MinePointDetailActivity, and is null if the
                            // launching Intent lacks it.
                            adapter = new MinePointGoodsAdapter(context, goodsList,
                                    getIntent().getStringExtra("userPoint"));
                            gvGoods.setAdapter(adapter);
                        }
                    }
                } catch (Exception e) {
                    Logger.e("getExchangesVisit error=" + e);
                }
            }

            // Network failures are ignored, leaving the grid without an adapter.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

            }
        });

    }
}
