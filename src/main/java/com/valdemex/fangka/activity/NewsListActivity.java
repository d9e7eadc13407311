/*
 * Loads news entries (ctype "1") page by page from the App.getNewsList service into a list with
 * pull-to-refresh. initData creates the shared newsList and adapter, adds a scroll listener that
 * asks for the next page when the last row is visible, and starts the first load. Pulling down
 * restarts from page 1. getNewsList posts the request, and its callbacks append rows, record total
 * and clear loading. The request counter makes callbacks of a request that a later one replaced
 * return without touching any state.
 */
package com.valdemex.fangka.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.NewsListAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemNewsList;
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

public class NewsListActivity extends BaseActivity {
    /**
     * Serves both as the pageSize parameter sent to the server and as the multiplier in the check
     * for more pages.
     */
    private static final int PAGE_SIZE = 10;

    private ListView lvNewsList;
    private SwipeRefreshLayout srlNews;

    private List<ItemNewsList> newsList;
    private NewsListAdapter adapter;

    /**
     * 1-based page number. It is raised before a load-more request, lowered again if that request
     * fails, and reset to 1 on refresh.
     */
    private int pageIndex = 1;
    /**
     * Item count reported by the server. While it is still 0 before the first success, the
     * more-pages check fails, so scrolling cannot request page 2.
     */
    private int total = 0;
    private boolean loading; // 正在加载
    private int request; // 最近一次请求的序号，刷新后旧请求的回答不再使用

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_news_list);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.news_list));

        lvNewsList = (ListView) findViewById(R.id.lvNewsList);
        srlNews = (SwipeRefreshLayout) findViewById(R.id.srlNews);
    }

    @Override
    public void initListeners() {
        srlNews.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNewsList(true);
            }
        });
    }

    @Override
    public void initData() {
        newsList = new ArrayList<>();
        adapter = new NewsListAdapter(context, newsList);
        lvNewsList.setAdapter(adapter);

        lvNewsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires many times per gesture, so loading keeps it from sending a second
                // request while one is pending. Example: total 25 and pageIndex 2 gives 20 < 25,
                // so page 3 is requested. At pageIndex 3, 30 is not below 25 and loading stops.
                if (lvNewsList.getLastVisiblePosition() == newsList.size() - 1 && !loading && (pageIndex * PAGE_SIZE) < total) {
                    pageIndex += 1;
                    getNewsList(false);
                }
            }
        });

        getNewsList(true);
    }

    private void getNewsList(final boolean refresh) {
        if (refresh) {
            // Resets paging and empties the rows before sending the request, so the answer of page
            // 1 fills an empty list instead of being appended to old rows.
            pageIndex = 1;
            newsList.clear();
            adapter.notifyDataSetChanged();
        }
        loading = true;
        // Raising the shared counter marks every request still pending as stale. The callbacks
        // compare their captured number against it.
        final int current = ++request;

        HashMap<String, String> map = new HashMap<>();
        map.put("service", "App.getNewsList");
        map.put("parkId", MyCache.getParkId());
        map.put("ctype", "1");
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("pageSize", String.valueOf(PAGE_SIZE));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://service.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A stale answer is dropped without clearing loading, because the newer request
                // still owns that flag.
                if (current != request) return;
                loading = false;
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(result);

                    Logger.i("getNewsList", "getNewsList=  " + jsonObject.toString());
                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject list = data.getJSONObject("list");
                            // Overwritten on every page, so the latest server count decides
                            // whether scrolling loads more.
                            total = list.getInt("total");

                            JSONArray jsonArray = list.getJSONArray("list");

                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                ItemNewsList itemNews = new ItemNewsList();
                                itemNews.setNewsName(object.getString("newName"));
                                itemNews.setCoverPhoto(object.getString("coverPhoto"));
                                itemNews.setDetailUrl(object.getString("detailUrl"));

                                newsList.add(itemNews);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Reached only when parsing does not throw. A ret or code other than success
                    // still stops the spinner but adds no rows.
                    srlNews.setRefreshing(false);
                } catch (Exception e) {
                    Logger.e("getNewsList error=" + e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (current != request) return;
                loading = false;
                // A failed load-more undoes its page increment, so the next scroll to the bottom
                // asks for the same page again.
                if (!refresh) pageIndex--;
                srlNews.setRefreshing(false);
                ToastUtils.showMessage("网络连接失败");
            }
        });
    }
}
