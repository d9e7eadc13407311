/*
 * Shows a paged grid of products for one category, below a single row of category tabs.
 * getProductsList is the only loader. The first call passes isInit, so it also builds the tab row
 * from the reply and marks the tab whose id matches the reply's current category. Tab taps and
 * pull-to-refresh call it with refresh true, which restarts at page 1 and replaces the grid.
 * Scrolling to the end calls it with refresh false, which appends the next page. spcateId,
 * pageIndex, total and loading are shared between these callers and the response handler. total
 * limits paging, and loading blocks overlapping page requests until onFinish clears it. Tapping a
 * product opens GoodsDetailActivity with its productId.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.GoodsItemHAdapter;
import com.valdemex.fangka.adapter.GoodsMenuHAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemGoodsMenu;
import com.valdemex.fangka.entity.ItemGoodsParameter;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.MyCache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterpriseCloudActivity extends BaseActivity {

    private GridView gvMenu, gvGoods;
    private TextView tvBlank;
    private SwipeRefreshLayout srlProducts;

    private GoodsMenuHAdapter menuAdapter;
    private List<ItemGoodsMenu> menuList;
    /**
     * Category sent with every request; it starts from the "spcateId" extra and is replaced when a
     * tab is tapped.
     */
    private String spcateId;
    private GoodsItemHAdapter goodsAdapter;
    private List<ItemGoodsParameter> goodsList;
    /**
     * selectedPosition is the highlighted tab, or -1 for none. pageIndex is the 1-based page last
     * requested. total is the product count the server last reported for the category.
     */
    private int selectedPosition = -1, pageIndex = 1, total = 0;
    // 下一页请求中
    private boolean loading;
    /**
     * Items per page. Together with pageIndex it tells whether more pages remain.
     */
    private static final int PAGE_SIZE = 10;

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public void setContentView() {

        setContentView(R.layout.activity_shopping_base_h);
    }

    @Override
    public void initViews() {

        gvMenu = (GridView) findViewById(R.id.gvMenu);
        gvGoods = (GridView) findViewById(R.id.gvGoods);
        tvBlank = (TextView) findViewById(R.id.tvBlank);
        srlProducts = (SwipeRefreshLayout) findViewById(R.id.srlProducts);
    }

    @Override
    public void initListeners() {

        // Pull-to-refresh reloads the current category from page 1 and leaves the tabs as they
        // are.
        srlProducts.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getProductsList(false, true);
            }
        });
    }

    @Override
    public void initData() {

        initTitle(getString(R.string.enterprise_cloud));

        spcateId = getIntent().getStringExtra("spcateId");

        menuList = new ArrayList<>();
        menuAdapter = new GoodsMenuHAdapter(context, menuList);
        gvMenu.setAdapter(menuAdapter);

        gvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Tapping the tab that is already selected does nothing. Any other tab moves the
                // highlight and loads page 1 of its category in place of the current grid.
                if (selectedPosition != position) {

                    // no entry is selected when the server's category matched none of the menu items
                    if (selectedPosition >= 0) {
                        menuList.get(selectedPosition).setMenuSelect(false);
                    }
                    selectedPosition = position;
                    spcateId = menuList.get(position).getPcateId();
                    menuList.get(selectedPosition).setMenuSelect(true);
                    menuAdapter.notifyDataSetChanged();

                    getProductsList(false, true);
                }
            }
        });

        goodsList = new ArrayList<>();
        goodsAdapter = new GoodsItemHAdapter(context, goodsList);
        gvGoods.setAdapter(goodsAdapter);

        gvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();

                // The position indexes goodsList directly because the grid's adapter was built
                // over that same list.
                intent.putExtra("productId", goodsList.get(position).getProductId());
                intent.setClass(context, GoodsDetailActivity.class);

                startActivity(intent);
            }
        });

        gvGoods.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Loads the next page while fewer than total items have been requested. With total
                // 25, page 3 asks for items up to 30, which is at least 25, so loading stops.
                // pageIndex is raised before the request is sent, and no other page is asked for until it answers.
                if (!loading && gvGoods.getLastVisiblePosition() == goodsList.size() - 1) {

                    if (pageIndex * PAGE_SIZE < total) {

                        loading = true;
                        pageIndex++;
                        getProductsList(false, false);
                    }
                }
            }
        });

        // menuList is appended to and never cleared, so only this first call may pass isInit true;
        // a second one would duplicate every tab.
        getProductsList(true, true);
    }

    /**
     * 获取产品列表
     *
     * @param isInit  是否初始化
     * @param refresh 是否刷新
     */
    private void getProductsList(final boolean isInit, final boolean refresh) {

        if (refresh) {
            // A refresh restarts at page 1. For a next-page load the scroll listener has already
            // raised pageIndex.
            pageIndex = 1;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Pinnc.getProductsList");
        map.put("parkId", MyCache.getParkId());
        map.put("spcateId", spcateId);
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("pageSize", String.valueOf(PAGE_SIZE));

        // A new client is created for each load; the request fields pass through HttpSort.sort
        // before posting.
        AsyncHttpClient client = new AsyncHttpClient();

        client.post("https://api.park.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {

                    String returns = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(returns);

                    Logger.i("getProductsList", "getProductsList=  " + jsonObject.toString());

                    // Success has two levels: the envelope's "ret" must be 200 and the inner
                    // "code" must be 0.
                    if (jsonObject.getInt("ret") == 200) {

                        JSONObject data = jsonObject.getJSONObject("data");

                        if (data.getInt("code") == 0) {

                            JSONObject list = data.getJSONObject("list");

                            if (isInit) {

                                JSONArray pcateArray = list.getJSONArray("pcate_list");

                                for (int i = 0; i < pcateArray.length(); i++) {

                                    ItemGoodsMenu itemGoodsMenu = new ItemGoodsMenu();
                                    JSONObject pcateObject = pcateArray.getJSONObject(i);
                                    itemGoodsMenu.setPcateId(pcateObject.getString("pcateId"));
                                    itemGoodsMenu.setPcateName(pcateObject.getString("pcateName"));
                                    itemGoodsMenu.setListItemCount(pcateObject.getInt("listItemCount"));

                                    // This reply's pcate_id picks the initially highlighted tab
                                    // and records its index in selectedPosition for later taps.
                                    if (pcateObject.getString("pcateId").equals(list.getString("pcate_id"))) {

                                        itemGoodsMenu.setMenuSelect(true);
                                        selectedPosition = i;
                                    }
                                    menuList.add(itemGoodsMenu);
                                }

                                // 屏幕宽度
                                DisplayMetrics dm = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(dm);
                                // Widens the tab grid by a quarter screen width per tab, so four
                                // tabs span one screen: on a 1080-pixel-wide screen with 6 tabs it
                                // becomes 1620 pixels wide. Setting the column count to the tab
                                // count keeps all tabs in one row.
                                int gridviewWidth = dm.widthPixels * menuList.size() / 4;
                                int itemWidth = dm.heightPixels * menuList.size() / 4;
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                                gvMenu.setLayoutParams(params);
                                gvMenu.setColumnWidth(itemWidth);
                                gvMenu.setNumColumns(menuList.size());

                                menuAdapter.updateList(menuList);
                                menuAdapter.notifyDataSetChanged();
                            }

                            // total is refreshed with every page, so the scroll listener's check
                            // always uses the server's latest count.
                            total = list.getInt("total");

                            // Clearing only on refresh makes page 1 replace the grid, while later
                            // pages are appended after the items already shown.
                            if (refresh) {

                                goodsList.clear();
                            }

                            JSONArray productArray = list.getJSONArray("list");

                            for (int i = 0; i < productArray.length(); i++) {

                                JSONObject productObject = productArray.getJSONObject(i);
                                ItemGoodsParameter itemGoodsParameter = new ItemGoodsParameter();
                                itemGoodsParameter.setProductId(productObject.getString("productId"));
                                itemGoodsParameter.setProductName(productObject.getString("productName"));
                                itemGoodsParameter.setPicUrl(productObject.getString("pic"));
                                itemGoodsParameter.setTotalPrice(productObject.getString("totalPrice"));
                                itemGoodsParameter.setBrief(productObject.getString("brief"));
                                itemGoodsParameter.setPriceUnit(productObject.getString("priceUnit"));
                                itemGoodsParameter.setSpec(productObject.getString("specifications"));
                                goodsList.add(itemGoodsParameter);
                            }

                            goodsAdapter.updateList(goodsList);
                            goodsAdapter.notifyDataSetChanged();

                            // An empty result hides the refreshable grid and shows the blank text
                            // instead.
                            if (goodsList.size() > 0) {

                                tvBlank.setVisibility(View.GONE);
                                srlProducts.setVisibility(View.VISIBLE);
                            } else {

                                tvBlank.setVisibility(View.VISIBLE);
                                srlProducts.setVisibility(View.GONE);
                            }
                        }

                        srlProducts.setRefreshing(false);
                    }
                } catch (Exception e) {

                    Logger.e("getProductsList error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // A failed next page gives its index back, so the next scroll asks for it again.
                if (!refresh) {
                    pageIndex--;
                }
            }

            @Override
            public void onFinish() {

                super.onFinish();
                // Runs after both success and failure, so a finished request always allows the
                // next page to be asked for and stops the refresh spinner.
                loading = false;
                srlProducts.setRefreshing(false);
            }
        });
    }
}
