/*
 * Shows a vendor's comments in a pull-to-refresh list, loaded one page at a time. initData loads
 * page 1, pull-to-refresh resets pageIndex to 1 and reloads, and the scroll listener asks for the
 * next page while rows remain according to totalCount. getVendorComments reads the vendor id from
 * the hosting activity's intent, posts the page query, and on success clears (on refresh) or
 * appends to the list shared with the adapter. The loading flag and pageIndex are the shared
 * state: loading stops a new page starting while one is pending, and a failed paged request rolls
 * pageIndex back.
 */
package com.valdemex.fangka.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.VendorEvaluateListAdapter;
import com.valdemex.fangka.common.BaseFragment;
import com.valdemex.fangka.entity.ItemVendorEvaluate;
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
 * 卖家评价
 */

public class VendorEvaluateFragment extends BaseFragment {
    private SwipeRefreshLayout srlEvaluate;
    private ListView lvVendorEvaluate;
    private List<ItemVendorEvaluate> list;
    private VendorEvaluateListAdapter adapter;
    /**
     * pageIndex is the 1-based page last requested. totalCount is the total from the last
     * successful response; it stays 0 until then, so no paging happens before the first load.
     */
    private int pageIndex = 1, totalCount;
    private static final int PAGE_SIZE = 10;
    /** 请求未返回时不再加载下一页 */
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_vendor_evaluate, container, false);
        context = getActivity();
        super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public void initViews() {
        srlEvaluate = (SwipeRefreshLayout) fragmentView.findViewById(R.id.srlEvaluate);
        lvVendorEvaluate = (ListView) fragmentView.findViewById(R.id.lvVendorEvaluate);
    }

    @Override
    public void initListeners() {
        srlEvaluate.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // pageIndex is reset before the request because getVendorComments sends the
                // current value.
                pageIndex = 1;
                getVendorComments(false, true);
            }
        });
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        adapter = new VendorEvaluateListAdapter(context, list);
        lvVendorEvaluate.setAdapter(adapter);
        lvVendorEvaluate.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with totalCount 25 and a page size of 10: at pageIndex 2, 20 < 25,
                // so page 3 is loaded; at pageIndex 3, 30 < 25 is false and paging stops.
                if (!loading && lvVendorEvaluate.getLastVisiblePosition() == list.size() - 1 && pageIndex * PAGE_SIZE < totalCount) {
                    // The page number is raised before the request; onFailure lowers it again so
                    // the same page can be retried.
                    pageIndex++;
                    getVendorComments(false, false);
                }
            }
        });
        // The first load clears the list and requests page 1.
        getVendorComments(true, true);
    }

    /**
     * 获取卖家评论
     */
    private void getVendorComments(final Boolean isInit, final Boolean refresh) {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Farm.getFarmComments");
        // context is the hosting activity, and the vendor id comes from the "vendorId" extra of
        // the intent that started it.
        params.put("farmId", ((Activity) context).getIntent().getStringExtra("vendorId"));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        // Set before sending and cleared at the start of both callbacks, so the scroll check waits
        // for this response.
        loading = true;
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.service.example/v1_1/", HttpSort.sort(params), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loading = false;
                try {
                    String returns = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(returns);
                    Logger.i("getVendorProductsList", "getVendorProductsList=  " + object.toString());
                    int ret = object.getInt("ret");
                    if (ret == 200) {
                        JSONObject data = object.getJSONObject("data");
                        int errorCode = data.getInt("code");
                        if (errorCode == 0) {
                            // A refresh replaces the rows; a paged load appends to them.
                            if (refresh) {
                                list.clear();
                            }
                            JSONObject result = data.getJSONObject("list");
                            // totalCount is updated on each successful page and drives the scroll
                            // listener's test for more rows.
                            totalCount = result.getInt("total");
                            JSONArray array = result.getJSONArray("list");
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject in = array.getJSONObject(i);
                                ItemVendorEvaluate itemVendorEvaluate = new ItemVendorEvaluate();
                                itemVendorEvaluate.setCommentTime(in.getString("commentTime"));
                                itemVendorEvaluate.setContents(in.getString("contents"));
                                itemVendorEvaluate.setUserIcon(in.getString("photo"));
                                itemVendorEvaluate.setUserName(in.getString("userName"));
                                list.add(itemVendorEvaluate);
                            }
                            adapter.updateList(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    srlEvaluate.setRefreshing(false);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loading = false;
                // Only paged requests roll back; a refresh keeps pageIndex at 1.
                if (!refresh) pageIndex--;
                srlEvaluate.setRefreshing(false);
                ToastUtils.showMessage("网络连接失败");
            }
        });
    }
}
