/*
 * Shows the user's wallet balance, passed in by the caller as the userBalance extra, together with
 * a list of recharge records fetched from the server. initData shows the balance, creates the
 * empty record list and starts getBalanceAndRecords. That method's callback fills the list and
 * only then attaches an adapter to the ListView.
 */
package com.valdemex.fangka.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.RechargeHistoryAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemRecharge;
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

public class RechargeHistoryActivity extends BaseActivity {

    private String userBalance;
    private TextView tvBalance;
    private ListView lvRecharge;
    private List<ItemRecharge> rechargeList;
    RechargeHistoryAdapter adapter;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_recharge_history);
    }

    @Override
    public void initViews() {

        initTitle(getString(R.string.mine_wallet_recharge_history));

        lvRecharge = (ListView) findViewById(R.id.lvRecharge);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

        // The balance shown is the caller's string, not a value from the server. A missing extra
        // leaves the view empty.
        userBalance = getIntent().getStringExtra("userBalance");
        tvBalance.setText(userBalance);

        // Created before the request so the callback can add to it.
        rechargeList = new ArrayList<>();

        getBalanceAndRecords();
    }

    /**
     * Posts the userId. Only for ret 200 with data code 0 does it turn each record into an
     * ItemRecharge and attach a new adapter. ret 401 logs the user off, and network failures are
     * ignored, so the ListView stays without an adapter.
     */
    private void getBalanceAndRecords() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "User.getBalanceAndRecords");
        hashMap.put("userId", MyCache.getUserId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://park-api.example/v1_1/", HttpSort.sort(hashMap), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String returns = new String(responseBody, "UTF-8");
                    JSONObject response = new JSONObject(returns);
                    Logger.i("getBalanceAndRecords", "getBalanceAndRecords=  " + response.toString());

                    if (response.getInt("ret") == 200) {
                        JSONObject data = response.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONArray list = data.getJSONObject("info").getJSONArray("records");
                            int listSize = list.length();
                            for (int i = 0; i < listSize; i++) {

                                // Each record must carry billTime, billType, cashAmount and outId
                                // as strings. A missing key throws, the exception is caught and
                                // logged, and the adapter is then never attached.
                                JSONObject object = list.getJSONObject(i);

                                ItemRecharge itemRecharge = new ItemRecharge();
                                itemRecharge.setBillTime(object.getString("billTime"));
                                itemRecharge.setBillType(object.getString("billType"));
                                itemRecharge.setCashAmount(object.getString("cashAmount"));
                                itemRecharge.setOutId(object.getString("outId"));
                                rechargeList.add(itemRecharge);
                            }
                            // The adapter is built once, after the loop, so the ListView shows
                            // nothing until every record has been parsed.
                            adapter = new RechargeHistoryAdapter(context, rechargeList);
                            lvRecharge.setAdapter(adapter);
                        }
                    } else if (response.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("getBalanceAndRecords error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

}
