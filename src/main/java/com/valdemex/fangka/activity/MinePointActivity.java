/*
 * Shows the user's point total and the goods that can be exchanged for points, fetched once from
 * the API for the cached park and user. The history label opens MinePointHistoryActivity, and the
 * title-bar button opens an explanation screen. The ListView gets its adapter only after a
 * successful reply; that adapter is built from the collected goods and the point total.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.MinePointAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemPointGoods;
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

/**
 * 我的积分
 */
public class MinePointActivity extends BaseActivity {

    private ListView lvMyPoint;
    private TextView tvMyPoint;

    private TextView tvExchangeHistory;

    private MinePointAdapter adapter;

    /**
     * Created in initData before the request; each successful reply appends to it.
     */
    private List<ItemPointGoods> goodsList;
    /**
     * Point total from the last reply, 0 until then, and handed to the adapter with the goods.
     */
    private int point = 0;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mine_point);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.my_point), getString(R.string.mine_point_explanation));

        lvMyPoint = (ListView) findViewById(R.id.lvMyPoint);
        tvMyPoint = (TextView) findViewById(R.id.tvMyPoint);
        tvExchangeHistory = (TextView) findViewById(R.id.tvExchangeHistory);
    }

    @Override
    public void initListeners() {
        tvExchangeHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,MinePointHistoryActivity.class));
            }
        });
        // tvTitleButton is not declared in this class, so it comes from BaseActivity; it opens the
        // explanation screen.
        tvTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,MinePointExplanationActivity.class));
            }
        });
    }

    @Override
    public void initData() {
        goodsList = new ArrayList<>();

        getExchanges();
    }

    private void getExchanges() {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Beseness.getExchanges");
        map.put("parkId", MyCache.getParkId());
        map.put("userId", MyCache.getUserId());

        final AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        try {
                            String str = new String(bytes, "UTF-8");

                            JSONObject jsonObject = new JSONObject(str);
                            Logger.i("getExchanges", "getExchanges=  " + jsonObject.toString());
                            // The reply must have ret 200 and then data.code 0; data.list then
                            // holds IntegrateTotal and the goods array. A 401 reply logs the user
                            // off, and other values leave the screen empty.
                            if (jsonObject.getInt("ret") == 200) {
                                // success
                                jsonObject = jsonObject.getJSONObject("data");
                                if (jsonObject.getInt("code") == 0) {
                                    jsonObject = jsonObject.getJSONObject("list");
                                    point = jsonObject.getInt("IntegrateTotal");
                                    // point is the only argument filled into the
                                    // mine_point_goods_point format string.
                                    tvMyPoint.setText(String.format(getString(R.string.mine_point_goods_point),point));
                                    JSONArray array = jsonObject.getJSONArray("list");

                                    int length = array.length();
                                    for (int j = 0; j < length; j++) {
                                        JSONObject itemObject = array.getJSONObject(j);
                                        ItemPointGoods item = new ItemPointGoods();
                                        item.setId(itemObject.getString("id"));
                                        item.setCoverPhoto(itemObject.getString("coverPhoto"));
                                        // integrate is read as an int; a non-numeric value throws,
                                        // and the catch drops the whole reply before any adapter
                                        // is set.
                                        item.setIntegrate(itemObject.getInt("integrate"));
                                        item.setName(itemObject.getString("name"));

                                        goodsList.add(item);
                                    }
                                    // The list renders only from here, so on any failure or
                                    // non-zero code the ListView has no adapter and stays empty.
                                    adapter = new MinePointAdapter(context, goodsList,point);
                                    lvMyPoint.setAdapter(adapter);
                                }
                            } else if (jsonObject.getInt("ret") == 401) {
                                Login.logOff();
                            }
                        } catch (Exception e) {
                            Logger.e("getExchanges error=" + e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                });
    }
}
