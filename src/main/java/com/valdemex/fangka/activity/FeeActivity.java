/*
 * Fetches the current user's fee records from the server with one POST request and shows them in a
 * list with their summed total. initData creates the empty list and starts the request. The
 * success callback parses each JSON row into an ItemFee, adds its amount to the running total,
 * then binds the adapter and sizes the list. A new request queue is made for each call and is
 * stopped once the request finishes.
 */
package com.valdemex.fangka.activity;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.FeeAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemFee;
import com.valdemex.fangka.utils.Arith;
import com.valdemex.fangka.utils.DensityUtil;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.TimeUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fee Assessment Activity
 */
public class FeeActivity extends BaseActivity {

    private ListView lvFee;
    private TextView tvTotal;

    /**
     * Created in initData before getFee runs, so the response callback always has a list to append
     * to.
     */
    private List<ItemFee> list;
    private FeeAdapter adapter;

    /**
     * The sum of the charges
     */
    private String total = "0";

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_fee);
    }

    @Override
    public void initViews() {
        // The screen title comes from the launching intent's "title" extra.
        initTitle(getIntent().getStringExtra("title"));

        lvFee = (ListView) findViewById(R.id.lvFee);
        tvTotal = (TextView) findViewById(R.id.tvTotal);

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        getFee();
    }

    /**
     * Get fee
     */
    private void getFee() {
        Request<String> request = NoHttp.createStringRequest("http://pc.property.example:8080/api/Interface/Server",
                RequestMethod.POST);
        // This queue serves only this request and is stopped in onFinish.
        final RequestQueue queue = NoHttp.newRequestQueue();
        try {
            JSONObject param = new JSONObject();
            param.put("UserId", MyCache.getPUserId());
            // The server picks the operation from "method" and reads the user id from the JSON
            // "param" string.
            request.add("method", "CostSelect");
            request.add("param", param.toString());
            request.add("time_stamp", TimeUtils.getPropertyTime());
        } catch (Exception e) {
            // If building the parameters fails, the error is only logged and the request is still
            // queued with whatever was already added.
            Logger.e("getFee error=" + e);
        }
        queue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    String result = new String(response.getByteArray(), "UTF-8");
                    JSONObject object = new JSONObject(result);
                    // Only code 0 is processed; any other code leaves the list, total and views
                    // unchanged.
                    if (object.getInt("code") == 0) {
                        JSONArray array = object.getJSONArray("data");
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject data = array.getJSONObject(i);

                            ItemFee item = new ItemFee();
                            item.setId(data.getString("COSTID"));
                            item.setKind(data.getString("COSTNAME"));
                            item.setMonth(data.getString("MONTH"));
                            item.setAmount(data.getString("COSTAMOUNT"));
                            // Keeps the first 8 characters of the receivable date; a shorter value
                            // throws, which stops the loop and skips binding the list.
                            item.setDate(data.getString("RECEIVABLEDATE").substring(0, 8));
                            list.add(item);

                            // The total starts from "0" and is summed as a string through
                            // Arith.add, so after amounts 120 and 30 it holds their sum.
                            total = Arith.add(total, item.getAmount());
                        }
                        tvTotal.setText(total);
                        adapter = new FeeAdapter(context, list);
                        lvFee.setAdapter(adapter);

                        // Give the list a fixed height of 40dp per row
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, list.size() * DensityUtil.dip2px(40));
                        // For example, 3 rows give a height of 3 × dip2px(40) pixels, so every row
                        // fits without the list scrolling itself.
                        lvFee.setLayoutParams(params);
                    }
                } catch (Exception e) {
                    // Any parse error lands here and leaves the views as they were.
                    Logger.e("getFee error=" + e);
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            }

            @Override
            public void onFinish(int what) {
                // Called after both success and failure, so the queue is stopped on either path.
                queue.stop();
            }
        });
    }

}
