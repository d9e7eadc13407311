/*
 * Shows the user's past point exchanges and current point total. initData starts an empty list and
 * posts User.getExchangeList. On ret 200 and data.code 0, the callback writes IntegrateTotal into
 * tvMyPoint. It turns each entry of data.list.list into an ItemPointGoods, then binds a
 * MinePointHistoryAdapter to the list view. Status 401 hands off to Login.logOff.
 */
package com.valdemex.fangka.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.MinePointHistoryAdapter;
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

public class MinePointHistoryActivity extends BaseActivity {

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mine_point_history);

    }

    private ListView lvGoods;
    private TextView tvMyPoint;

    @Override
    public void initViews() {
        initTitle(getString(R.string.mine_point_exchange_history));
        lvGoods = (ListView) findViewById(R.id.lvGoods);
        tvMyPoint = (TextView) findViewById(R.id.tvMyPoint);

    }

    @Override
    public void initListeners() {


    }

    private MinePointHistoryAdapter adapter;
    private List<ItemPointGoods> goodsList;

    @Override
    public void initData() {
        // Reset before the request so the callback appends to an empty list.
        goodsList = new ArrayList<>();
        getExchangeList();

    }


    /*
    * 获取兑换记录
    * */
    private void getExchangeList() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("service", "User.getExchangeList");
        fields.put("userId", MyCache.getUserId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://points-service.example/v1_1/", HttpSort.sort(fields), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    String json = new String(binaryData, "UTF-8");
                    JSONObject jsonObject = new JSONObject(json);
                    Logger.i("getExchangeList", "getExchangeList=  " + jsonObject.toString());
                    int ret = jsonObject.getInt("ret");
                    if (ret == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0) {//成功
                            JSONObject obj = data.getJSONObject("list");
                            // Reuses the goods-point format string for the total. A missing
                            // IntegrateTotal throws here, before any record is read, so neither
                            // the total nor the list is updated.
                            tvMyPoint.setText(String.format(getString(R.string.mine_point_goods_point), obj.getInt("IntegrateTotal")));
                            JSONArray array = obj.getJSONArray("list");
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObj = array.getJSONObject(i);
                                ItemPointGoods goods = new ItemPointGoods();
                                // Each record maps integrateAmount, recordId and coverPhoto; any
                                // missing key aborts the loop, so setAdapter is skipped.
                                goods.setIntegrate(jsonObj.getInt("integrateAmount"));
                                goods.setId(jsonObj.getString("recordId"));
                                goods.setCoverPhoto(jsonObj.getString("coverPhoto"));
                                goodsList.add(goods);
                            }
                            adapter = new MinePointHistoryAdapter(context, goodsList);
                            lvGoods.setAdapter(adapter);

                        }


                    } else if (ret == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; the screen stays as it was.
                    Logger.e("getExchangeList error=" + e);
                }
            }

            // Failures are ignored; the total text and the list stay unset.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

            }
        });

    }
}
