/*
 * Shows a grid of further express entries under a parent category. initData creates the list and
 * calls getList. getList posts the parent id from the "id" extra and fills the list from the
 * reply. Tapping an entry opens its otherInfo value as a link in WebActivity, or shows a "not
 * supported" toast when that value is empty.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.ExpressAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemMainPage;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 其他快递界面
 */
public class ExpressActivity extends BaseActivity {

    private GridView gvExpress;
    private List<ItemMainPage> list;
    private ExpressAdapter adapter;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_express);
    }

    @Override
    public void initViews() {

        // The screen title comes from the "title" extra of the launching intent.
        initTitle(getIntent().getStringExtra("title"));

        gvExpress = (GridView) findViewById(R.id.gvExpress);
    }

    @Override
    public void initListeners() {

        gvExpress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes list directly because the adapter is built over that same
                // list. No taps can happen before it is attached.
                if (!TextUtils.isEmpty(list.get(position).getOtherInfo())) {

                    Intent intent = new Intent();

                    intent.putExtra("linkUrl", list.get(position).getOtherInfo());
                    // WebActivity receives an empty title here.
                    intent.putExtra("title", "");
                    intent.setClass(context, WebActivity.class);

                    startActivity(intent);
                } else {

                    ToastUtils.showMessage(getString(R.string.express_not_support));
                }
            }
        });
    }

    @Override
    public void initData() {

        list = new ArrayList<>();

        getList();
    }

    public void getList() {

        HashMap<String, String> map = new HashMap<>();
        map.put("service", "App.getCateMore");
        map.put("parkId", "1");
        map.put("ctype", "1");
        // Without an "id" extra, pId is sent as "-1".
        map.put("pId", String.valueOf(getIntent().getIntExtra("id", -1)));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.park.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {

                    String returns = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(returns);

                    Logger.i("getList", "info=" + jsonObject.toString());

                    // Items are read only when "ret" is 200 and the inner "code" is 0; any other
                    // reply leaves the grid empty.
                    if (jsonObject.getInt("ret") == 200) {

                        JSONObject data = jsonObject.getJSONObject("data");

                        if (data.getInt("code") == 0) {

                            JSONArray array = data.getJSONArray("list");
                            int arraySize = array.length();

                            // Each entry needs "pic", "otherInfo" and "cateName"; a missing key
                            // throws and skips the rest of the reply.
                            for (int i = 0; i < arraySize; i++) {

                                JSONObject object = array.getJSONObject(i);
                                ItemMainPage value = new ItemMainPage();
                                value.setImageUrl(object.getString("pic"));
                                value.setOtherInfo(object.getString("otherInfo"));
                                value.setTextName(object.getString("cateName"));
                                list.add(value);
                            }

                            // The adapter is created only for a non-empty result, so an empty
                            // reply leaves the grid with no adapter at all.
                            if (list.size() > 0) {

                                adapter = new ExpressAdapter(context, list);
                                gvExpress.setAdapter(adapter);
                            }
                        }
                    }

                } catch (Exception e) {

                    // A failure part-way through the loop keeps the entries added so far in list,
                    // but no adapter is attached to show them.
                    Logger.e("getList error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
