/*
 * Shows a paged list of the user's repair, service or complaint records; the type "1", "2" or "3"
 * is stored in the arguments by newInstance. getData posts the type, page index and a page size of
 * 10, then adds the parsed items to the adapter. A swipe refresh resets to page 1 and clears the
 * list first. Scrolling to the last item requests the next page and appends it. Views are bound in
 * initViews and unbound in onDestroyView.
 */
package com.valdemex.fangka.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.activity.ServerDetailActivity;
import com.valdemex.fangka.adapter.ServerListAdapter;
import com.valdemex.fangka.entity.ItemServerList;
import com.valdemex.fangka.utils.GsonUtils;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

public class ServerListFragment extends BaseNewFragment {
    @BindView(R.id.rvBase)
    RecyclerView rvBase;
    @BindView(R.id.srlList)
    SwipeRefreshLayout srlList;
    /**
     * Returned by ButterKnife.bind and released in onDestroyView.
     */
    Unbinder unbinder;

    private ServerListAdapter adapter;
    private LinearLayoutManager layoutManager;

    private final static String TYPE = "type";
    /**
     * 1-based page number. It goes up before a load-more, resets to 1 on refresh and steps back
     * when a next-page request fails.
     */
    private int pageIndex = 1;

    /**
     * The type is passed through arguments so it is still available after the system recreates the
     * fragment.
     */
    public static ServerListFragment newInstance(String type) {
        ServerListFragment fragment = new ServerListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_server_list;
    }

    @Override
    public void initViews() {
        // Fills rvBase and srlList from rootView, so it must run before initListeners and initData
        // use them.
        unbinder = ButterKnife.bind(this, rootView);
    }

    @Override
    public void initListeners() {
        rvBase.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Kept up to date in onScrolled so onScrollStateChanged can tell whether the list's
            // end is visible.
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more once scrolling stops with the final item visible. For example, with
                // 10 items and last visible position 9, 9 + 1 == 10 triggers page 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == rvBase.getAdapter().getItemCount()) {
                    pageIndex++;
                    getData(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        srlList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getData(true);
            }
        });
    }

    @Override
    public void initData() {
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvBase.setLayoutManager(layoutManager);
        adapter = new ServerListAdapter(context, new ServerListAdapter.OnClickListener() {
            @Override
            public void click(String id) {
                // The type chooses the detail screen title; a value other than "1", "2" or "3"
                // opens nothing.
                switch (getArguments().getString(TYPE)) {
                    case "1":
                        ServerDetailActivity.launch(context, "报修", id);
                        break;
                    case "2":
                        ServerDetailActivity.launch(context, "服务", id);
                        break;
                    case "3":
                        ServerDetailActivity.launch(context, "投诉", id);
                        break;
                }
            }
        });
        rvBase.setAdapter(adapter);
        // The first load uses refresh true, so it starts from an empty adapter.
        getData(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound fields are null, which is why onFinish checks srlList.
        unbinder.unbind();
    }

    /**
     * 报修服务列表接口
     *
     * @param refresh 是否清空后重新加载
     */
    private void getData(final boolean refresh) {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Repair.repairList");
        params.put("openId", MyCache.getUserId());
        params.put("serverType", getArguments().getString(TYPE));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", "10");
        AsyncHttpClient client = new AsyncHttpClient();
        // HttpSort.sort is given the parameter map and a key for this endpoint.
        client.post("https://api-two.example/v1_1/", HttpSort.sort(params, "YOUR_SIGN_KEY"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String returns = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(returns);
                    Logger.i("updateNickname", "updateNickname=" + jsonObject.toString());
                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            // Only a refresh clears the adapter; later pages are appended after
                            // the existing items.
                            if (refresh) {
                                adapter.clear();
                            }
                            // The nested info.list JSON array is parsed into ItemServerList
                            // objects.
                            adapter.addData(GsonUtils.parseJsonArray(data.getJSONObject("info").getString("list"), ItemServerList.class));
                        }
                        // The server message is shown for every ret 200 reply, whatever the inner
                        // code.
                        ToastUtils.showMessage(data.getString("message"));
                    } else if (jsonObject.getInt("ret") == 401) {
                        // ret 401 logs the user out through Login.logOff.
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("updateNickname error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 下一页失败时退回页码，再滑到底部时重新加载
                if (!refresh) {
                    pageIndex--;
                }
                ToastUtils.showMessage("网络连接失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // 离开页面后视图已解绑
                if (srlList != null) {
                    // onFinish runs after either success or failure, so the refresh spinner stops
                    // in both cases.
                    srlList.setRefreshing(false);
                }
            }
        });
    }

}
