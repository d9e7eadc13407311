/*
 * Shows a paged list of news items for the cached park, loaded from a POST API, with
 * pull-to-refresh and loading more rows on scroll. getNewsList loads both cases: a refresh clears
 * the list and restarts at page 1, while scrolling appends the next page. pageIndex, total,
 * loading and latestRequest are shared between the scroll listener and the response handlers.
 * Tapping a row, or the adapter's detail hook, opens MerchantsDetailActivity with the item's
 * detail URL and id.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.MerchantsAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemMerchants;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantsActivity extends BaseActivity {

    private ListView lvMerchants;
    private MerchantsAdapter adapter;
    private List<ItemMerchants> merchantsList;

    /**
     * Sent as the ctype form field on every list request.
     */
    private static final int ctype=3;

    private SwipeRefreshLayout srlInfo;

    /**
     * 1-based number of the most recently requested page.
     */
    private int pageIndex = 1;
    private static final int PAGE_SIZE = 10;
    /**
     * Item count reported by the server. It stays 0 until a reply arrives, which keeps the scroll
     * listener from loading before the first page.
     */
    private int total;
    /**
     * Set before each request and cleared only by the handlers of the latest request.
     */
    private boolean loading; // 正在加载
    private int latestRequest; // 最近一次请求的序号，刷新后旧请求的回答不再使用


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_merchants);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.merchants));

        lvMerchants = (ListView) findViewById(R.id.lvMerchants);
        srlInfo = (SwipeRefreshLayout) findViewById(R.id.srlInfo);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        merchantsList=new ArrayList<>();
        // The adapter gets this same list instance, so changing merchantsList and calling
        // notifyDataSetChanged updates the rows.
        adapter = new MerchantsAdapter(context,merchantsList) {
            @Override
            protected void enterDetail(int position) {
                enter(position);
            }
        };
        lvMerchants.setAdapter(adapter);
        lvMerchants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                enter(position);
            }
        });
        lvMerchants.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page only when the last row is visible, no request is in flight,
                // and the pages so far don't cover total. With total 25 and pageIndex 2, 20 < 25,
                // so page 3 is fetched; at pageIndex 3, 30 is not below 25, so no more pages load.
                if (lvMerchants.getLastVisiblePosition() == merchantsList.size() - 1 && !loading
                        && pageIndex * PAGE_SIZE < total) {
                    // pageIndex is raised before the request and lowered again in onFailure if
                    // that request fails.
                    pageIndex++;
                    getNewsList(false);
                }
            }
        });

        srlInfo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNewsList(true);
            }
        });

        getNewsList(true);
    }

    /**
     * position indexes merchantsList directly, matching the adapter's rows.
     */
    private void enter(int position) {
        Intent intent=new Intent();
        intent.putExtra("linkUrl",merchantsList.get(position).getDetailUrl());
        intent.putExtra("id",merchantsList.get(position).getId());
        intent.putExtra("title","");
        intent.setClass(context,MerchantsDetailActivity.class);
        context.startActivity(intent);
    }

    private void getNewsList(boolean isClear) {
        // Clearing before the request empties the screen at once, and the reply then refills it
        // from page 1.
        if (isClear) {
            merchantsList.clear();
            adapter.notifyDataSetChanged();
            pageIndex = 1;
        }
        loading = true;
        // Each call takes a new sequence number, and handlers of older calls return early. A
        // refresh during a page load therefore discards that page's reply.
        final int current = ++latestRequest;

        HashMap<String, String> map = new HashMap<>();
        map.put("service", "App.getNewsList");
        map.put("parkId", MyCache.getParkId());
        map.put("ctype", String.valueOf(ctype));
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("pageSize", String.valueOf(PAGE_SIZE));

        final AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        // A stale reply is ignored entirely, including the refresh spinner, which
                        // the newer request's handler stops.
                        if (current != latestRequest) return;
                        loading = false;
                        try {
                            String str = new String(bytes, "UTF-8");
                            JSONObject jsonObject = new JSONObject(str);
                            Logger.i("getNewsList", "getNewsList=  " + jsonObject.toString());
                            // The reply must have ret 200 and then data.code 0; data.list then
                            // holds total and the item array. Items are appended, so a scrolled
                            // page follows the rows already shown.
                            if (jsonObject.getInt("ret") == 200) {
                                // success
                                jsonObject = jsonObject.getJSONObject("data");
                                if (jsonObject.getInt("code") == 0) {
                                    jsonObject = jsonObject.getJSONObject("list");
                                    total = jsonObject.getInt("total");
                                    JSONArray array = jsonObject.getJSONArray("list");

                                    int length = array.length();
                                    for (int j = 0; j < length; j++) {
                                        JSONObject itemObject = array.getJSONObject(j);
                                        ItemMerchants item = new ItemMerchants();
                                        item.setItemTitle(itemObject.getString("newName"));
                                        item.setBrief(itemObject.getString("brief"));
                                        item.setDetailUrl(itemObject.getString("detailUrl"));
                                        item.setCoverPhoto(itemObject.getString("coverPhoto"));
                                        item.setId(itemObject.getString("newsId"));
                                        merchantsList.add(item);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // The spinner stops whether or not the codes matched.
                            srlInfo.setRefreshing(false);
                        } catch (Exception e) {
                            Logger.e("getNewsList error=" + e);
                            srlInfo.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        if (current != latestRequest) return;
                        loading = false;
                        // Undoes the scroll listener's increment so the next scroll retries the
                        // same page; a refresh is already at page 1.
                        if (!isClear) pageIndex--;
                        srlInfo.setRefreshing(false);
                        ToastUtils.showMessage("网络连接失败");
                    }
                });
    }
}
