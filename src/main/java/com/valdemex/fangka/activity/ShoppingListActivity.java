/*
 * Shows the signed-in user's orders under five status tabs. Orders are loaded page by page from
 * the Pinnc.getOrderList service into a list backed by ShoppingListOrderAdapter. Several events
 * reload the current tab from page 1 through getOrderList: a tab click, the launching intent's
 * "type" extra, pull-to-refresh, the adapter's refreshData hook, and a result with request code 1.
 * Scrolling to the last row appends the next page instead. The fields pageIndex, curType and total
 * are shared between these paths and the asynchronous response handlers, which drop replies for a
 * tab that is no longer selected. The account's cash balance is fetched once and handed to the
 * adapter.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.ShoppingListOrderAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemShoppingListGoods;
import com.valdemex.fangka.entity.ItemShoppingListOrder;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购买列表界面
 */
public class ShoppingListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab codes. Each is sent unchanged as the "type" request parameter and can be chosen through
     * the intent extra "type".
     */
    public static final int TYPE_ALL = 0;  // 所有
    public static final int TYPE_WAITING_PAYMENT = 1; // 待付款
    public static final int TYPE_GOING = 2; // 待收货
    public static final int TYPE_WAITING_COMMENT = 3; // 待评价
    public static final int TYPE_PAY_BACK = 4; // 退款
    private static final int PAGE_SIZE = 10; // 每次获取订单的数量

    /**
     * One-based number of the last page requested for the current tab. It is reset to 1 by every
     * refreshing load and is shared by all tabs.
     */
    private int pageIndex = 1;

    private RelativeLayout rlAll;
    private RelativeLayout rlWaitingPayment;
    private RelativeLayout rlGoing;
    private RelativeLayout rlWaitingComment;
    private RelativeLayout rlPayBack;

    /**
     * Labels inside the tab containers, recoloured together with their containers.
     */
    private TextView tvAll;
    private TextView tvWaitingPayment;
    private TextView tvGoing;
    private TextView tvWaitingComment;
    private TextView tvPayBack;

    private ListView lvOrders;

    private TextView tvNoOrderHistory;

    private SwipeRefreshLayout srlShopping;

    /**
     * Backing list shared by reference with the adapter. It is cleared on refreshing loads and
     * appended to on paging loads.
     */
    private List<ItemShoppingListOrder> orderList;
    private ShoppingListOrderAdapter orderAdapter;

    /**
     * Last balance string returned by User.getBaseInfo.
     */
    private String cashBalance;

    /**
     * Tab whose replies are accepted. getOrderList sets it before the request goes out, so a
     * response whose type differs is discarded.
     */
    private int curType = TYPE_ALL;
    /**
     * Type of the most recent request; it stays -1 until the first load.
     */
    private int listType = -1;

    /**
     * Number of orders the server reports for the current tab. It is read from each successful
     * reply and decides whether another page exists.
     */
    private int total = 0;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_shopping_list);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.my_shipping_list));

        rlAll = (RelativeLayout) findViewById(R.id.rlAll);
        rlWaitingPayment = (RelativeLayout) findViewById(R.id.rlWaitingPayment);
        rlGoing = (RelativeLayout) findViewById(R.id.rlGoing);
        rlWaitingComment = (RelativeLayout) findViewById(R.id.rlWaitingComment);
        rlPayBack = (RelativeLayout) findViewById(R.id.rlPayBack);

        tvAll = (TextView) findViewById(R.id.tvAll);
        tvWaitingPayment = (TextView) findViewById(R.id.tvWaitingPayment);
        tvGoing = (TextView) findViewById(R.id.tvGoing);
        tvWaitingComment = (TextView) findViewById(R.id.tvWaitingComment);
        tvPayBack = (TextView) findViewById(R.id.tvPayBack);

        lvOrders = (ListView) findViewById(R.id.lvOrders);

        tvNoOrderHistory = (TextView) findViewById(R.id.tvNoOrderHistory);

        srlShopping = (SwipeRefreshLayout) findViewById(R.id.srlShopping);
    }

    @Override
    public void initListeners() {
        rlAll.setOnClickListener(this);
        rlWaitingPayment.setOnClickListener(this);
        rlGoing.setOnClickListener(this);
        rlWaitingComment.setOnClickListener(this);
        rlPayBack.setOnClickListener(this);

        // Pull-to-refresh reloads the current tab from page 1, replacing the list.
        srlShopping.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getOrderList(curType, true);
            }
        });
    }

    @Override
    public void initData() {
        // 获取账户余额
        getBaseInfo();

        // 初始化选项卡
        curType = getIntent().getIntExtra("type", TYPE_ALL);
        // Simulating a click both highlights the tab and starts its first load. A value outside 0
        // to 4 selects no tab and loads nothing here.
        switch (curType) {
            case TYPE_ALL:
                onClick(rlAll);
                break;
            case TYPE_WAITING_PAYMENT:
                onClick(rlWaitingPayment);
                break;
            case TYPE_GOING:
                onClick(rlGoing);
                break;
            case TYPE_WAITING_COMMENT:
                onClick(rlWaitingComment);
                break;
            case TYPE_PAY_BACK:
                onClick(rlPayBack);
                break;
        }

        // 初始化订单列表
        orderList = new ArrayList<>();
        // Anonymous subclass so the adapter can ask for a reload of the current tab from page 1.
        orderAdapter = new ShoppingListOrderAdapter(context, orderList) {
            @Override
            public void refreshData() {
                getOrderList(curType, true);
            }
        };
        lvOrders.setAdapter(orderAdapter);
        lvOrders.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page once the last row is visible and fewer than total orders
                // have been requested. Example with total 23: pageIndex 1 gives 10 < 23, so page 2
                // loads; pageIndex 2 gives 20 < 23, so page 3 loads; pageIndex 3 gives 30, so
                // paging stops.
                if (lvOrders.getLastVisiblePosition() == orderList.size() - 1
                        && pageIndex * PAGE_SIZE < total) {
                    pageIndex++;
                    getOrderList(curType, false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every tab is first painted unselected, then the clicked one is painted selected and its
        // orders are reloaded from page 1.
        resetMenu();
        switch (v.getId()) {
            case R.id.rlAll: // 全部订单菜单
                rlAll.setBackgroundColor(getResources().getColor(R.color.white));
                tvAll.setTextColor(getResources().getColor(R.color.finish_order_submit_blue));
                getOrderList(TYPE_ALL, true);
                break;
            case R.id.rlWaitingPayment: // 待付款菜单
                rlWaitingPayment.setBackgroundColor(getResources().getColor(R.color.white));
                tvWaitingPayment.setTextColor(getResources().getColor(R.color.finish_order_submit_blue));
                getOrderList(TYPE_WAITING_PAYMENT, true);
                break;
            case R.id.rlGoing: // 已付款菜单
                rlGoing.setBackgroundColor(getResources().getColor(R.color.white));
                tvGoing.setTextColor(getResources().getColor(R.color.finish_order_submit_blue));
                getOrderList(TYPE_GOING, true);
                break;
            case R.id.rlWaitingComment: // 交易完成菜单
                rlWaitingComment.setBackgroundColor(getResources().getColor(R.color.white));
                tvWaitingComment.setTextColor(getResources().getColor(R.color.finish_order_submit_blue));
                getOrderList(TYPE_WAITING_COMMENT, true);
                break;
            case R.id.rlPayBack: // 全额退款交易完成
                rlPayBack.setBackgroundColor(getResources().getColor(R.color.white));
                tvPayBack.setTextColor(getResources().getColor(R.color.finish_order_submit_blue));
                getOrderList(TYPE_PAY_BACK, true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 reloads the current tab through the adapter's refreshData override, which
        // starts at page 1.
        if (requestCode == 1) {
            orderAdapter.refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 重置选项卡
     */
    private void resetMenu() {
        // The unselected look is a gray background with black text, applied to every tab.
        rlAll.setBackgroundColor(getResources().getColor(R.color.divider_mine_light_gray));
        rlWaitingPayment.setBackgroundColor(getResources().getColor(R.color.divider_mine_light_gray));
        rlGoing.setBackgroundColor(getResources().getColor(R.color.divider_mine_light_gray));
        rlWaitingComment.setBackgroundColor(getResources().getColor(R.color.divider_mine_light_gray));
        rlPayBack.setBackgroundColor(getResources().getColor(R.color.divider_mine_light_gray));

        tvAll.setTextColor(getResources().getColor(R.color.shopping_list_top_text_black));
        tvWaitingPayment.setTextColor(getResources().getColor(R.color.shopping_list_top_text_black));
        tvGoing.setTextColor(getResources().getColor(R.color.shopping_list_top_text_black));
        tvWaitingComment.setTextColor(getResources().getColor(R.color.shopping_list_top_text_black));
        tvPayBack.setTextColor(getResources().getColor(R.color.shopping_list_top_text_black));
    }

    /**
     * 获取账户余额
     */
    private void getBaseInfo() {
        // Asks User.getBaseInfo for the current user and passes the returned cashBalance string to
        // the adapter.
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.getBaseInfo");
        map.put("userId", MyCache.getUserId());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(result);
                    Logger.i("baseInfo", "baseInfo=" + object.toString());

                    // ret 200 with data.code 0 is success, and ret 401 logs the user off. Any
                    // other reply, a parse error or a network failure leaves the balance
                    // unchanged.
                    if (object.getInt("ret") == 200) {
                        JSONObject data = object.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject info = data.getJSONObject("info");
                            cashBalance = info.getString("cashBalance");
                            orderAdapter.updateBalance(cashBalance);
                        }
                    } else if (object.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("getBaseInfo error" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * 获取订单列表
     *
     * @param type    类型
     * @param refresh 是否刷新
     */
    private void getOrderList(final int type, final boolean refresh) {
        // 刷新时从第一页开始
        if (refresh) {
            // A refreshing load starts over at page 1; a paging load uses the pageIndex already
            // raised by the scroll listener.
            pageIndex = 1;
        }
        curType = type;
        // curType is updated before sending so that replies for a previously selected tab are
        // recognised as stale in the callbacks.
        listType = curType;
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Pinnc.getOrderList");
        map.put("userId", MyCache.getUserId());
        map.put("type", String.valueOf(type));
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("pageSize", String.valueOf(PAGE_SIZE));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // 已切换到其他选项卡：丢弃旧选项卡的回复
                if (type != curType) {
                    return;
                }
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(result);
                    Logger.i("getOrderList", "getOrderList=" + object.toString());

                    if (object.getInt("ret") == 200) {
                        JSONObject data = object.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject listObject = data.getJSONObject("list");
                            // total is overwritten on every page, so the scroll listener sees the
                            // server's latest count.
                            total = listObject.getInt("total");
                            JSONArray jsonArray = listObject.getJSONArray("list");
                            int orderSize = jsonArray.length();

                            // Refreshing loads replace the list contents; paging loads append to
                            // them.
                            if (curType != listType || refresh) {
                                orderList.clear();
                            }

                            lvOrders.setVisibility(View.VISIBLE);
                            tvNoOrderHistory.setVisibility(View.GONE);

                            // Each JSON order becomes one ItemShoppingListOrder. The fields read
                            // with getString or getInt are required, so a missing one abandons the
                            // whole reply through the outer catch.
                            for (int j = 0; j < orderSize; j++) {
                                ItemShoppingListOrder order = new ItemShoppingListOrder();
                                JSONObject orderObject = jsonArray.getJSONObject(j);
                                order.setOrderId(orderObject.getString("orderId"));
                                order.setVendorId(orderObject.getString("farmId")); // 商户id
                                order.setTotalFee(orderObject.getString("totalFee")); // 订单总费用
                                order.setOrderStatus(orderObject.getInt("orderStatus")); // 订单状态
                                order.setDeliveryStatus(orderObject.getInt("deliveryStatus")); // 配送状态
                                order.setIsComment(orderObject.getInt("isComment")); // 是否评论
                                order.setDeliveryFee(orderObject.getString("deliveryFee")); // 配送费用
                                order.setShouldPay(orderObject.getString("shouldPay")); // 应付金额
                                // deliveryInfo and farmName are optional. If reading either fails,
                                // both become empty strings, even when deliveryInfo was read.
                                try {
                                    order.setDeliveryInfo(orderObject.getString("deliveryInfo"));
                                    order.setVendorName(orderObject.getString("farmName")); // 商家名称
                                } catch (Exception e) {
                                    order.setDeliveryInfo("");
                                    order.setVendorName("");
                                }
                                order.setOrderTime(orderObject.getString("orderTime"));
                                order.setUserNote(orderObject.getString("userNote"));

                                // 该订单所含的商品
                                int totalCount = 0;
                                // totalCount sums the integer buyAmount of every item, so amounts
                                // 2 and 3 give 5. Each item keeps its own amount as a string.
                                List<ItemShoppingListGoods> goodsList = new ArrayList<>();
                                JSONArray array = orderObject.getJSONArray("items");
                                int goodsSize = array.length();
                                for (int k = 0; k < goodsSize; k++) {
                                    ItemShoppingListGoods goods = new ItemShoppingListGoods();
                                    JSONObject goodsObject = array.getJSONObject(k);
                                    goods.setGoodsName(goodsObject.getString("itemTitle")); // 商品名称
                                    goods.setGoodsBrief(goodsObject.getString("itemBrief")); // 商品描述
                                    goods.setGoodsCover(goodsObject.getString("itemCover")); // 商品封面
                                    goods.setUnitPrice(goodsObject.getString("unitPrice")); // 商品单价
                                    goods.setGoodsCount(goodsObject.getString("buyAmount")); // 商品数量
                                    totalCount += goodsObject.getInt("buyAmount");
                                    goodsList.add(goods);
                                }
                                order.setGoodsList(goodsList);
                                order.setTotalCount(totalCount);
                                orderList.add(order);
                            }
                            srlShopping.setVisibility(View.VISIBLE);
                            tvNoOrderHistory.setVisibility(View.GONE);
                            // The adapter receives the same list instance and is then told to
                            // redraw.
                            orderAdapter.updateList(orderList);
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            // A non-zero code shows the server message and swaps the list for the
                            // empty-history text.
                            ToastUtils.showMessage(data.getString("message"));
                            srlShopping.setVisibility(View.GONE);
                            tvNoOrderHistory.setVisibility(View.VISIBLE);
                        }
                    } else if (object.getInt("ret") == 401) {
                        Login.logOff();
                    }
                    // Stops the pull-to-refresh spinner after any reply that parsed without an
                    // exception.
                    srlShopping.setRefreshing(false);
                } catch (Exception e) {
                    Logger.e("getOrderList error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (type != curType) {
                    return;
                }
                // 加载失败：提示，停止刷新，退回翻页前的页码
                if (!refresh) {
                    // Example: scrolling raised pageIndex from 2 to 3, so the failure brings it
                    // back to 2 and the next scroll asks for page 3 again.
                    pageIndex--;
                }
                srlShopping.setRefreshing(false);
                ToastUtils.showMessage("网络连接失败");
            }
        });
    }
}
