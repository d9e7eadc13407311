/*
 * Shows the user's shopping cart as one flat list in which each vendor header row is followed by
 * its goods rows, reloaded from the User.getShoppingCart service on every onResume. A
 * ShoppingCartListAdapter subclass is handed the list and calls back here to drive the select-all
 * icon and to recompute the total price and count from the selected goods rows. The title button
 * toggles an edit mode that sets each row's selection aside and turns the submit bar into a
 * delete. That delete sends amount 0 for each selected goods row through updateShoppingCart and
 * then reloads. Outside edit mode the submit bar sends a filtered copy of the selected goods to
 * FinishOrderActivity and waits for its result.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.ShoppingCartListAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemShoppingCartList;
import com.valdemex.fangka.entity.ItemShoppingCartVendor;
import com.valdemex.fangka.utils.Arith;
import com.valdemex.fangka.utils.CloneUtils;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener{
    private ListView lvShoppingCart;
    private RelativeLayout rlSubmit;
    private LinearLayout llSelectAll;
    private TextView tvTotalPrice, tvSubmit;
    private ImageView ivSelect;
    private List<ItemShoppingCartList> shoppingCartList;
    private List<ItemShoppingCartVendor> vendorsList;
    private ShoppingCartListAdapter adapter;
    /**
     * isSelectAll mirrors the select-all icon, inEdit decides whether the submit bar deletes or
     * checks out, and tempSelectAll holds isSelectAll as it was when edit mode was entered.
     */
    private Boolean isSelectAll, inEdit, tempSelectAll;
    /**
     * Per-row selection saved on entering edit mode and matched back to rows by index, so it must
     * hold exactly one entry per row when edit mode is left.
     */
    private List<Boolean> tempSelectList;
    /**
     * Units across the selected goods rows, set by updateTotalPrice; checkout refuses while it is
     * 0.
     */
    private int totalCount;
    private String totalPrice;

    /**
     * Request code for FinishOrderActivity, matched again in onActivityResult.
     */
    private static final int FINISH_ORDER = 1;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_shopping_cart);
    }

    @Override
    public void initViews() {
        lvShoppingCart = (ListView)findViewById(R.id.lvShoppingCart);
        rlSubmit = (RelativeLayout)findViewById(R.id.rlSubmit);
        llSelectAll =(LinearLayout)findViewById(R.id.llSelectAll);
        ivSelect = (ImageView)findViewById(R.id.ivSelect);
        tvTotalPrice = (TextView)findViewById(R.id.tvTotalPrice);
        tvSubmit =(TextView)findViewById(R.id.tvSubmit);
    }

    @Override
    public void initListeners() {
        rlSubmit.setOnClickListener(this);
        llSelectAll.setOnClickListener(this);
    }

    @Override
    public void initData() {
        initTitle(getString(R.string.shopping_cart), getString(R.string.edit));
        tvTitleButton.setOnClickListener(this);
        shoppingCartList = new ArrayList<>();
        isSelectAll = true;
        inEdit = false;
        tempSelectList = new ArrayList<>();
        adapter = new ShoppingCartListAdapter(context,shoppingCartList) {
            @Override
            protected void setIsSelectAll(Boolean isSelect) {
                // A true always turns the icon on; a false redraws only when select-all was on, so
                // repeated falses change nothing.
                if(isSelect) {
                    isSelectAll = true;
                    ivSelect.setImageResource(R.drawable.icon_item_selected);
                } else {
                    if(isSelectAll) {
                        isSelectAll = false;
                        ivSelect.setImageResource(R.drawable.icon_item_unselected);
                    }
                }
            }

            @Override
            public void updateTotalPrice() {
                int len = shoppingCartList.size();
                totalPrice = "0";
                totalCount = 0;
                for(int i = 0; i < len ; i++) {
                    // Vendor header rows are skipped even when selected, so only goods count.
                    // Price and amount stay strings and go through Arith: selected goods at 2.5 ×
                    // 2 and 1 × 3 give a total of 8 and a totalCount of 5. Integer.valueOf throws
                    // NumberFormatException if an amount is not a whole number.
                    if(shoppingCartList.get(i).getIsGoods() && shoppingCartList.get(i).getIsSelect()) {
                        totalPrice = Arith.add(totalPrice, Arith.mul(shoppingCartList.get(i).getProductPrice(),
                                shoppingCartList.get(i).getProductAmount()));
                        totalCount += Integer.valueOf(shoppingCartList.get(i).getProductAmount());
                    }
                }
                tvTotalPrice.setText(totalPrice + getString(R.string.yuan_unit));
            }
        };
        lvShoppingCart.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first start and the return from FinishOrderActivity,
        // so the list is rebuilt from the server each time.
        getShoppingCart(true);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finished order passes success back to the caller, opens
        // ShoppingListActivity and closes the cart.
        if(resultCode == RESULT_OK) {
            // Any other request code, or a result other than RESULT_OK, leaves the cart as it is
            // shown.
            switch (requestCode) {
                case FINISH_ORDER:
                    setResult(RESULT_OK);
                    startActivity(new Intent(context, ShoppingListActivity.class));
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitleButton:
                int len = shoppingCartList.size();
                // Leaving edit mode restores each row's selection by index from the snapshot taken
                // on entry (or remade by a reload in edit mode). It then restores the select-all
                // state and the total.
                if(inEdit) {
                    tvTotalPrice.setVisibility(View.VISIBLE);
                    for(int i=0;i<len;i++) {
                        shoppingCartList.get(i).setIsSelect(tempSelectList.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    inEdit = false;
                    tvTitleButton.setText(getString(R.string.edit));
                    tvSubmit.setText(getString(R.string.goto_settlement));
                    if(tempSelectAll) {
                        isSelectAll = true;
                        ivSelect.setImageResource(R.drawable.icon_item_selected);
                    } else {
                        isSelectAll = false;
                        ivSelect.setImageResource(R.drawable.icon_item_unselected);
                    }

                    adapter.updateTotalPrice();
                } else {
                    // Entering edit mode hides the total, saves every row's selection, and then
                    // unselects every row so that nothing starts out marked for deletion.
                    tvTotalPrice.setVisibility(View.GONE);
                    tempSelectList.clear();
                    for(int i=0;i<len;i++) {
                        tempSelectList.add(shoppingCartList.get(i).getIsSelect());
                        shoppingCartList.get(i).setIsSelect(false);
                    }
                    adapter.notifyDataSetChanged();
                    inEdit = true;
                    tvTitleButton.setText(getString(R.string.finish));
                    tvSubmit.setText(getString(R.string.delete));
                    // Saved before the icon is cleared, so leaving edit mode brings back the
                    // select-all state from before entry.
                    tempSelectAll = isSelectAll;
                    if(isSelectAll) {
                        isSelectAll = false;
                        ivSelect.setImageResource(R.drawable.icon_item_unselected);
                    }
                }
                break;

            case R.id.rlSubmit:
                if(inEdit) {
                    int rowCount =shoppingCartList.size();
                    // Each selected goods row sends its own request with amount 0, and vendor rows
                    // are never sent. Each successful answer starts a further reload.
                    for(int i=0;i<rowCount;i++) {
                        if(shoppingCartList.get(i).getIsGoods() &&
                                shoppingCartList.get(i).getIsSelect()) {
                            updateShoppingCart(shoppingCartList.get(i).getProductId(),"0");
                        }
                    }
                    // The rows are cleared locally, and the reload clears again, as the reloads
                    // that each delete's answer starts may come back first.
                    shoppingCartList.clear();
                    adapter.notifyDataSetChanged();
                    getShoppingCart(true);
                } else {
                    // totalCount comes from the last updateTotalPrice run, so it counts only units
                    // of selected goods.
                    if(totalCount == 0) {
                        ToastUtils.showMessage(getString(R.string.please_select_least_one_goods));
                        return;
                    }
                    Intent intent = new Intent();
                    // Works on a deep copy, so the removals below leave the shown list and its
                    // selections untouched.
                    List<ItemShoppingCartList> finishOrderList = (List<ItemShoppingCartList>) CloneUtils.deepClone(shoppingCartList);
                    int vendorPosition = 0;
                    Boolean vendorSelect = false;
                    // keep only selected goods and the vendors that still have some
                    for(int i=0;i< finishOrderList.size();i++) {
                        // The list must start with a vendor row, as getShoppingCart builds it. At
                        // each vendor row, the previous vendor is dropped if none of its goods
                        // stayed. Its goods are already removed by then, so its header sits at
                        // i-1, and remove plus i-- lands back on the current vendor. The i++ then
                        // steps past the header to its first goods row. Trace: [V1, g1 selected,
                        // g2, V2, g3] drops g2, then g3, then V2 after the loop, leaving [V1, g1].
                        if(!finishOrderList.get(i).getIsGoods()) {
                            if(i > 0 && !vendorSelect) {
                                finishOrderList.remove(vendorPosition);
                                i--;
                            }
                            vendorSelect = false;
                            vendorPosition = i;
                            i++;
                        }
                        if(finishOrderList.get(i).getIsGoods() && finishOrderList.get(i).getIsSelect()) {
                            vendorSelect = true;
                        } else {
                            finishOrderList.remove(i);
                            i--;
                        }
                    }
                    // The last vendor has no later vendor row to trigger its check, so that check
                    // is made here.
                    if(!vendorSelect){
                        finishOrderList.remove(vendorPosition);
                    }

                    intent.putExtra("goodsList", (Serializable) finishOrderList);
                    intent.setClass(context, FinishOrderActivity.class);
                    startActivityForResult(intent, FINISH_ORDER);
                }
                break;

            case R.id.llSelectAll:
                // Select-all flips vendor rows as well as goods rows. The total is recomputed
                // either way, though in edit mode it stays hidden.
                if(isSelectAll) {
                    for(int i=0;i<shoppingCartList.size();i++) {
                        shoppingCartList.get(i).setIsSelect(false);
                    }
                    isSelectAll = false;
                    ivSelect.setImageResource(R.drawable.icon_item_unselected);
                    adapter.notifyDataSetChanged();
                } else {
                    for(int i=0;i<shoppingCartList.size();i++) {
                        shoppingCartList.get(i).setIsSelect(true);
                    }
                    isSelectAll = true;
                    ivSelect.setImageResource(R.drawable.icon_item_selected);
                    adapter.notifyDataSetChanged();
                }
                adapter.updateTotalPrice();
                break;

            default:
                break;
        }
    }

    /**
     * isInit true empties the list before the new rows are added. Every call here passes true;
     * false would append to the rows already there.
     */
    private void getShoppingCart(final Boolean isInit) {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.getShoppingCart");
        map.put("userId", MyCache.getUserId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://shop-api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {

                    // The body is decoded as UTF-8 before it is parsed as JSON; a body that is not
                    // JSON throws into the catch below.
                    String responseString = new String(responseBody,
                            "UTF-8");
                    JSONObject response = new JSONObject(responseString);

                    Logger.i("getShoppingCart", "getShoppingCart=" + response.toString());
                    // Only ret 200 with data.code 0 rebuilds the list, and ret 401 logs the user
                    // off. Any other ret is ignored.
                    if (response.getInt("ret") == 200) {

                        JSONObject data = response.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            int len;
                            JSONArray vendorArray = data.getJSONArray("list");
                            if(isInit) {
                                shoppingCartList.clear();
                            }
                            for(int i=0; i< vendorArray.length(); i++) {
                                JSONObject vendorObject = vendorArray.getJSONObject(i);
                                ItemShoppingCartList itemVendor = new ItemShoppingCartList();
                                itemVendor.setIsGoods(false);
                                // New rows start selected, which matches the initial true of
                                // isSelectAll; in edit mode they start unselected for deletion.
                                itemVendor.setIsSelect(!inEdit);
                                itemVendor.setVendorName(vendorObject.getString("farmName"));
                                itemVendor.setVendorId(vendorObject.getString("farmId"));
                                shoppingCartList.add(itemVendor);

                                JSONArray productArray = vendorObject.getJSONArray("products");
                                len = productArray.length();
                                for(int j=0; j< len; j++) {
                                    ItemShoppingCartList itemGoods = new ItemShoppingCartList();
                                    JSONObject productObject = productArray.getJSONObject(j);
                                    itemGoods.setIsGoods(true);
                                    itemGoods.setIsSelect(!inEdit);
                                    itemGoods.setProductPrice(productObject.getString("productPrice"));
                                    itemGoods.setProductName(productObject.getString("productName"));
                                    itemGoods.setProductId(productObject.getString("productId"));
                                    itemGoods.setProductCover(productObject.getString("productCover"));
                                    itemGoods.setProductBrief(productObject.getString("productBrief"));
                                    itemGoods.setProductAmount(productObject.getString("productAmount"));
                                    itemGoods.setInventory(productObject.getString("inventory"));
                                    itemGoods.setVendorId(vendorObject.getString("farmId"));
                                    shoppingCartList.add(itemGoods);
                                }
                            }
                            // Reloaded in edit mode: the snapshot is of the old rows, so leaving
                            // edit mode selects the new rows as a reload outside edit mode does.
                            if(inEdit) {
                                tempSelectList.clear();
                                for(int i=0;i<shoppingCartList.size();i++) {
                                    tempSelectList.add(true);
                                }
                                tempSelectAll = true;
                            }
                            // The adapter is handed the list again and redraws, and then the total
                            // is recomputed from the new selections.
                            adapter.updateList(shoppingCartList);
                            adapter.notifyDataSetChanged();
                            adapter.updateTotalPrice();
                        } else {
                            // A nonzero code with a non-empty message empties the cart and shows
                            // the message; with an empty message the list is left as it was.
                            if(!TextUtils.isEmpty(data.getString("message"))) {
                                shoppingCartList.clear();
                                adapter.updateList(shoppingCartList);
                                adapter.notifyDataSetChanged();
                                adapter.updateTotalPrice();
                                ToastUtils.showMessage(data.getString("message"));
                            }
                        }
                    } else if(response.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("getShoppingCart" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Sets a product's amount in the server cart; here it is only called with "0", to delete. A
     * data.code of 0 starts a full reload. The server's message is toasted for any ret 200 answer,
     * whatever the code.
     */
    private void updateShoppingCart(String productId, String productAmount) {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.updateShoppingCart");
        map.put("userId", MyCache.getUserId());
        map.put("productId", productId);
        map.put("productAmount", productAmount);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://shop-api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody,
                            "UTF-8");
                    JSONObject response = new JSONObject(responseString);
                    Logger.i("updateShoppingCart", "updateShoppingCart=" + response.toString());
                    if(response.getInt("ret") == 200) {
                        JSONObject data = response.getJSONObject("data");
                        if(data.getInt("code") == 0) {
                            // This reload runs once per deleted product, so deleting three rows
                            // starts three reloads besides the one in onClick.
                            getShoppingCart(true);
                        }
                        ToastUtils.showMessage(data.getString("message"));
                    } else if(response.getInt("ret") == 401) {
                        Login.logOff();
                    }
                }catch (Exception e) {
                    Logger.e("updateShoppingCart error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
