/*
 * Shows a vendor's goods as a category menu beside a paged grid. The data comes from POST calls
 * keyed by the vendorId extra of the host activity's intent. Setup first sends one request with
 * category "0". Its reply fills the menu and names the default category, which then drives a
 * second, refreshing request that fills the grid. Menu clicks and pull-to-refresh go back to page
 * 1 and replace the grid, while scrolling to the last cell appends the next page. Every request
 * shares listVersion and loading, so stale replies are dropped and only one page load runs at a
 * time.
 */
package com.valdemex.fangka.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.activity.GoodsDetailActivity;
import com.valdemex.fangka.adapter.GoodsItemVAdapter;
import com.valdemex.fangka.adapter.GoodsMenuVAdapter;
import com.valdemex.fangka.common.BaseFragment;
import com.valdemex.fangka.entity.ItemGoodsMenu;
import com.valdemex.fangka.entity.ItemGoodsParameter;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorGoodsFragment extends BaseFragment {

    /**
     * Items asked for per page; onScroll also multiplies it by pageIndex to tell whether the
     * server has more.
     */
    private static final int PAGE_SIZE = 10;

    private ListView lvMenu;
    private GridView gvGoods;

    private GoodsMenuVAdapter menuAdapter;
    private GoodsItemVAdapter goodsAdapter;

    private List<ItemGoodsMenu> menuList;
    private List<ItemGoodsParameter> goodsList;

    /**
     * Index in menuList of the entry flagged as selected; a menu click clears its flag before
     * setting the new one. Starts at 0.
     */
    private int selectedPosition;
    /**
     * Total goods the server reports for the current category, taken from list.total of the latest
     * accepted reply; it bounds paging.
     */
    private int totalCount;

    private SwipeRefreshLayout srlGoods;
    private TextView tvBlank;

    /**
     * Category sent by every non-initial request; "0" until the init reply sets it from pcate_id
     * or a menu click changes it.
     */
    private String mpcateId = "0";
    /**
     * One-based page to request next; every refresh resets it to 1.
     */
    private int pageIndex = 1;
    /** Raised by each refresh; an answer to an older request is dropped. */
    private int listVersion;
    /** True while the latest request is unanswered; no next page is asked for meanwhile. */
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_vendor_goods, container, false);
        context = getActivity();
        super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public void initViews() {
        lvMenu = (ListView) fragmentView.findViewById(R.id.lvMenu);
        gvGoods = (GridView) fragmentView.findViewById(R.id.gvGoods);
        srlGoods = (SwipeRefreshLayout) fragmentView.findViewById(R.id.srlGoods);
        tvBlank = (TextView) fragmentView.findViewById(R.id.tvBlank);
    }

    @Override
    public void initListeners() {
        srlGoods.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the request so page 1 is fetched and the reply replaces the grid
                // instead of appending to it.
                pageIndex = 1;
                getVendorProductsList(false, true);
            }
        });
    }

    @Override
    public void initData() {
        menuList = new ArrayList<ItemGoodsMenu>();
        menuAdapter = new GoodsMenuVAdapter(context, menuList);
        lvMenu.setAdapter(menuAdapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Take the clicked category first; the refresh that follows rebuilds the grid from
                // page 1 of it.
                mpcateId = menuList.get(position).getPcateId();
                menuList.get(selectedPosition).setMenuSelect(false);
                selectedPosition = position;
                menuList.get(selectedPosition).setMenuSelect(true);
                menuAdapter.notifyDataSetChanged();
                pageIndex = 1;
                getVendorProductsList(false, true);
            }
        });

        goodsList = new ArrayList<ItemGoodsParameter>();
        goodsAdapter = new GoodsItemVAdapter(context, goodsList);
        gvGoods.setAdapter(goodsAdapter);
        gvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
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
                if (loading || gvGoods.getLastVisiblePosition() != goodsList.size() - 1) {
                    return;
                }
                // Stop once the loaded pages cover the total. With totalCount 25, page 2 gives 20
                // < 25, so page 3 is asked for; at page 3, 30 >= 25 ends paging.
                if (pageIndex * PAGE_SIZE >= totalCount) {
                    return;
                }
                // Raised before the request; onFailure lowers it again so the same page is retried
                // on the next scroll to the end.
                pageIndex++;
                getVendorProductsList(false, false);
            }
        });

        getVendorProductsList(true, true);
    }

    /**
     * isInit sends category "0" and uses the reply to build the menu instead of the grid; refresh
     * bumps listVersion and makes the reply clear goodsList before adding.
     */
    private void getVendorProductsList(final Boolean isInit, final Boolean refresh) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("service", "Farm.getFarmProductsList");
        hashMap.put("farmId", ((Activity) context).getIntent().getStringExtra("vendorId"));
        if (isInit) {
            hashMap.put("mpcateId", "0");
        } else {
            hashMap.put("mpcateId", mpcateId);
        }
        hashMap.put("pageIndex", String.valueOf(pageIndex));
        hashMap.put("pageSize", String.valueOf(PAGE_SIZE));
        // Only refreshes start a new version. Next-page requests share the version of the refresh
        // before them, so a new refresh makes their pending replies stale.
        if (refresh) listVersion++;
        final int version = listVersion;
        // Set by every request and cleared only in onFinish of the current version.
        loading = true;

        AsyncHttpClient client = new AsyncHttpClient();

        client.post("https://shop-api.example/v1_1/", HttpSort.sort(hashMap),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        // A refresh sent after this request bumped listVersion, so this reply
                        // belongs to an older list and must not touch it.
                        if (version != listVersion) return;
                        try {
                            String returns = new String(responseBody, "UTF-8");
                            JSONObject object = new JSONObject(returns);

                            Logger.i("getVendorProductsList", "getVendorProductsList=  "
                                    + object.toString());

                            // State changes only when ret is 200 and data.code is 0; any other
                            // reply is logged and otherwise ignored.
                            if (object.getInt("ret") == 200) {
                                JSONObject data = object.getJSONObject("data");
                                if (data.getInt("code") == 0) {
                                    if (refresh) {
                                        goodsList.clear();
                                    }

                                    JSONObject list = data.getJSONObject("list");
                                    // Updated by every accepted reply, the init one included, so
                                    // the paging check always sees the count for the category last
                                    // loaded.
                                    totalCount = list.getInt("total");

                                    // Only the init reply builds the menu; each entry is appended,
                                    // and the one whose pcateId equals the reply's pcate_id is
                                    // flagged selected.
                                    if (isInit) {
                                        JSONArray pcateArray = list.getJSONArray("pcate_list");
                                        for (int k = 0; k < pcateArray.length(); k++) {
                                            ItemGoodsMenu itemMenu = new ItemGoodsMenu();
                                            JSONObject menuObject = pcateArray.getJSONObject(k);
                                            itemMenu.setPcateId(menuObject.getString("pcateId"));
                                            itemMenu.setPcateName(menuObject.getString("pcateName"));
                                            itemMenu.setListItemCount(menuObject.getInt("listItemCount"));
                                            if (itemMenu.getPcateId().equals(list.getString("pcate_id"))) {
                                                itemMenu.setMenuSelect(true);
                                            }
                                            menuList.add(itemMenu);
                                        }

                                        menuAdapter.updateList(menuList);
                                        menuAdapter.notifyDataSetChanged();
                                    }

                                    JSONArray array = list.getJSONArray("list");
                                    int length = array.length();
                                    // The init reply's goods are not shown. Its pcate_id becomes
                                    // mpcateId, and a refreshing request for that category
                                    // follows. That request bumps listVersion, so the init
                                    // request's own onFinish returns early and loading stays true
                                    // until the follow-up finishes.
                                    if (isInit) {
                                        mpcateId = list.getString("pcate_id");
                                        getVendorProductsList(false, true);
                                    } else {
                                        // An empty page leaves the column count and the adapter
                                        // list as they were; the blank text below then depends on
                                        // what earlier pages loaded.
                                        if (length > 0) {
                                            for (int i = 0; i < length; i++) {
                                                JSONObject good = array.getJSONObject(i);
                                                ItemGoodsParameter item = new ItemGoodsParameter();
                                                item.setProductId(good.getString("productId"));
                                                item.setProductName(good.getString("productName"));
                                                item.setPicUrl(good.getString("pic"));
                                                item.setTotalPrice(good.getString("totalPrice"));
                                                item.setBrief(good.getString("brief"));
                                                item.setPriceUnit(good.getString("priceUnit"));

                                                goodsList.add(item);
                                            }

                                            // Column count and adapter item count both come from
                                            // list.listItemCount of each non-empty page reply.
                                            gvGoods.setNumColumns(list.getInt("listItemCount"));
                                            goodsAdapter.updateItemCount(list.getInt("listItemCount"));
                                            goodsAdapter.updateList(goodsList);
                                        }
                                        // The blank text shows only when goodsList is still empty
                                        // after this reply has been applied.
                                        if (goodsList.size() > 0) {
                                            tvBlank.setVisibility(View.GONE);
                                        } else {
                                            tvBlank.setVisibility(View.VISIBLE);
                                        }
                                        goodsAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure, such as a missing key, is only logged; onFinish
                            // still runs, clears loading and stops the spinner.
                            Logger.e("getProductsList error=" + e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        if (version != listVersion) return;
                        // Undo the page increment so the next scroll asks for the same page again;
                        // a failed refresh keeps pageIndex at 1.
                        if (!refresh) pageIndex--;
                        ToastUtils.showMessage("网络连接失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Only the current version releases loading and stops the spinner, so a
                        // late older request can't unlock paging while a newer one is pending.
                        if (version != listVersion) return;
                        loading = false;
                        srlGoods.setRefreshing(false);
                    }
        });
    }
}
