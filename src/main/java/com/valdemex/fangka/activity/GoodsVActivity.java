/*
 * Shows a shop's products in a grid beside a category menu, loaded page by page from a remote
 * service. initData connects both lists to their adapters and makes the first request with isInit
 * and refresh both true; that request builds the menu, sets the grid's column count and fills the
 * grid. Tapping a category or pulling to refresh starts again at page 1, and scrolling to the end
 * of the grid appends the next page. getProductsList shares pageIndex, totalCount, listVersion and
 * loading with these callers: only the newest refresh's answer is applied, and loading blocks
 * further page requests until onFinish clears it.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.GoodsItemVAdapter;
import com.valdemex.fangka.adapter.GoodsMenuVAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemGoodsMenu;
import com.valdemex.fangka.entity.ItemGoodsParameter;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;
import com.valdemex.fangka.view.MyGridView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsVActivity extends BaseActivity{

    private ListView lvMenu;
    private MyGridView gvGoods;
    private TextView tvBlank;
    private SwipeRefreshLayout srlProducts;
    /**
     * Categories from a response made with isInit true. This class fills the list only there and
     * never clears it.
     */
    private List<ItemGoodsMenu> menuList;
    /**
     * Products in the grid. A refreshing response clears the list and every successful page adds
     * to it, so its size is the number of items loaded so far for the current category.
     */
    private List<ItemGoodsParameter> goodsList;
    private GoodsMenuVAdapter menuAdapter;
    private GoodsItemVAdapter goodsAdapter;

    /**
     * Category sent with each request. It starts as the launching intent's extra and becomes the
     * pcateId of a tapped menu row.
     */
    private String spcateId;
    /**
     * Index of the highlighted menu row. It starts at 0, which matches the first row that the menu
     * build marks as selected.
     */
    private int selectedPosition;
    /**
     * 1-based page for the next request. The scroll listener raises it before it sends a request,
     * and a failed scroll request lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Item total the server reported for the current category. It is read only from refreshing
     * responses, and the scroll listener stops paging once goodsList reaches it.
     */
    private int totalCount;
    private static final int PAGE_SIZE = 15;
    /** Raised by each refresh; an answer to an older request is dropped. */
    private int listVersion;
    /** True while the latest request is unanswered; no next page is asked for meanwhile. */
    private boolean loading;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_shopping_base_v);
    }

    @Override
    public void initViews() {
        initTitle(getIntent().getStringExtra("title"), R.drawable.icon_goshop);
        lvMenu = (ListView) findViewById(R.id.lvMenu);
        gvGoods = (MyGridView) findViewById(R.id.gvGoods);
        tvBlank = (TextView) findViewById(R.id.tvBlank);
        srlProducts = (SwipeRefreshLayout) findViewById(R.id.srlProducts);
    }

    @Override
    public void initListeners() {
        ivTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ShoppingCartActivity.class));
            }
        });
        srlProducts.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restart at page 1, because a refresh response clears the grid before adding
                // items. The menu is built here if the first load did not bring it.
                pageIndex = 1;
                getProductsList(menuList.isEmpty(), true);
            }
        });
    }

    @Override
    public void initData() {
        spcateId = getIntent().getStringExtra("spcateId");

        menuList = new ArrayList<>();
        menuAdapter = new GoodsMenuVAdapter(context, menuList);
        lvMenu.setAdapter(menuAdapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Removes the old highlight before marking the tapped row, so only one row is
                // highlighted.
                if (selectedPosition != -1) {
                    menuList.get(selectedPosition).setMenuSelect(false);
                }
                spcateId = menuList.get(i).getPcateId();
                selectedPosition = i;
                menuList.get(i).setMenuSelect(true);
                menuAdapter.notifyDataSetChanged();
                // A new category starts again at page 1 with refresh true. The response then
                // clears the grid and resets totalCount, and an answer still pending for the old
                // category is dropped because listVersion changes. isInit is false, so the menu is
                // not rebuilt.
                pageIndex = 1;
                getProductsList(false, true);
            }
        });

        goodsList = new ArrayList<>();
        goodsAdapter = new GoodsItemVAdapter(context, goodsList);
        gvGoods.setAdapter(goodsAdapter);
        gvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.putExtra("productId", goodsList.get(i).getProductId());
                intent.setClass(context, GoodsDetailActivity.class);
                startActivity(intent);
            }
        });
        /** 未加载完全部商品时加载下一页 */
        gvGoods.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Requests the next page once the last item shows, no request is pending and fewer
                // than totalCount items are loaded. With total 40, pages of 15, 15 and 10 bring the
                // list to 40, so no fourth page is asked for.
                if (!loading && gvGoods.getLastVisiblePosition() == goodsList.size() - 1 && goodsList.size() < totalCount) {
                    pageIndex++;
                    getProductsList(false, false);
                }
            }
        });

        // First load. With pageIndex 1 this raises listVersion to 1, builds the menu and columns
        // from the answer, and sets the total.
        getProductsList(true, true);
    }

    /**
     * Posts one page request for spcateId at pageIndex. With isInit, the response rebuilds the
     * menu and the grid's columns. With refresh, the response clears goodsList and resets
     * totalCount. A call without refresh only adds its page and leaves totalCount unchanged.
     */
    private void getProductsList(final Boolean isInit, final Boolean refresh) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "Pinnc.getProductsList");
        hashMap.put("parkId", MyCache.getParkId());
        hashMap.put("spcateId", String.valueOf(spcateId));
        hashMap.put("pageIndex", String.valueOf(pageIndex));
        hashMap.put("pageSize", String.valueOf(PAGE_SIZE));
        // The version is read once the request is built. For example, a scroll request sent at
        // version 2 is dropped if a category tap raises the version to 3 before the answer
        // arrives.
        if (refresh) listVersion++;
        final int version = listVersion;
        // Every request sets loading, but only the handler for the current version clears it.
        loading = true;
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://shop-service.example/v1_1/", HttpSort.sort(hashMap), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // A category switch or refresh made since this request supersedes it.
                if (version != listVersion) return;
                try {
                    String result = new String(bytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(result);
                    Logger.i("getProductsList", "getProductsList=  " + jsonObject.toString());
                    // Only ret 200 is handled, and any other value is ignored without a message.
                    // Inside that branch, code 0 means the list payload is present.
                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        if (jsonData.getInt("code") == 0) {
                            JSONObject jsonList = jsonData.getJSONObject("list");
                            // The grid is cleared only once new data has arrived, so the old
                            // products stay visible while a request is pending.
                            if (refresh) {
                                goodsList.clear();
                                totalCount = jsonList.getInt("total");
                            }
                            if (isInit) {
                                JSONArray jsonMenu = jsonList.getJSONArray("pcate_list");
                                for (int i = 0; i < jsonMenu.length(); i++) {
                                    ItemGoodsMenu menu = new ItemGoodsMenu();
                                    JSONObject jsonMenuInfo = jsonMenu.getJSONObject(i);
                                    menu.setPcateId(jsonMenuInfo.getString("pcateId"));
                                    menu.setPcateName(jsonMenuInfo.getString("pcateName"));
                                    menu.setListItemCount(jsonMenuInfo.getInt("listItemCount"));
                                    if (i == 0) menu.setMenuSelect(true);
                                    menuList.add(menu);
                                }
                                // The server's listItemCount goes to both the grid's column count
                                // and the goods adapter, so the two match.
                                gvGoods.setNumColumns(jsonList.getInt("listItemCount"));
                                goodsAdapter.updateItemCount(jsonList.getInt("listItemCount"));
                            }
                            // Runs after every successful response so that a menu built above is
                            // shown. For later pages it only redraws the same menu.
                            menuAdapter.updateList(menuList);
                            menuAdapter.notifyDataSetChanged();

                            // Each page's items are added after those already kept. On a refresh
                            // they follow the clear above, so page 1 replaces the grid.
                            JSONArray array = jsonList.getJSONArray("list");
                            for (int i = 0, size = array.length(); i < size; i++) {
                                JSONObject jsonInfo = array.getJSONObject(i);
                                ItemGoodsParameter item = new ItemGoodsParameter();
                                item.setProductId(jsonInfo.getString("productId"));
                                item.setProductName(jsonInfo.getString("productName"));
                                item.setPicUrl(jsonInfo.getString("pic"));
                                item.setTotalPrice(jsonInfo.getString("totalPrice"));
                                item.setBrief(jsonInfo.getString("brief"));
                                item.setPriceUnit(jsonInfo.getString("priceUnit"));
                                goodsList.add(item);
                            }
                            goodsAdapter.updateList(goodsList);
                            goodsAdapter.notifyDataSetChanged();

                            // The blank label shows only when the current category has no items
                            // after this response.
                            if (goodsList.size() > 0) tvBlank.setVisibility(View.GONE);
                            else tvBlank.setVisibility(View.VISIBLE);
                        }
                        // The server's message is shown whenever it is not empty, even when code
                        // is not 0.
                        if (!TextUtils.isEmpty(jsonData.getString("message"))) {
                            ToastUtils.showMessage(jsonData.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    // A parse error or a missing field is only logged. Any list changes made
                    // before the failing step remain.
                    Logger.e("getProductsList error=" + e);
                }
            }

            // A failed request leaves the lists unchanged; a failed next page is asked for again
            // on the next scroll.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                if (version != listVersion) return;
                // A refresh call sets pageIndex to 1 itself, so only a scroll call has its
                // increment undone.
                if (!refresh) pageIndex--;
                ToastUtils.showMessage("网络连接失败");
            }

            // Runs after success or failure of the latest request, so the refresh spinner always
            // stops.
            @Override
            public void onFinish() {
                super.onFinish();
                // A superseded request leaves loading alone, because the newer request set it and
                // will clear it.
                if (version != listVersion) return;
                loading = false;
                srlProducts.setRefreshing(false);
            }
        });
    }

}
