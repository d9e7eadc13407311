/*
 * Shows the user's receipt addresses from the server and lets them add, edit, delete and set a
 * default address. Each change is sent as its own service POST, and most paths then call
 * getReceiptAddress, which rebuilds addressList from the response and hands it to the adapter.
 * Adding goes through ShoppingAddressAddActivity, whose result fields are copied into an
 * ItemMineAddress before addReceiveAddress uploads it. Edit mode shows a bottom bar for select-all
 * and batch delete; its state lives in public static flags that the activity sets and clears.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.AddressListAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemMineAddress;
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

public class ShoppingAddressActivity extends BaseActivity implements View.OnClickListener {
    private ListView lvShoppingAddress;

    public static final int ADDRESS_ADD = 1;
    public static final int ADDRESS_EDIT = 2;

    private AddressListAdapter listAdapter;

    /**
     * Public static and so shared process-wide; onDestroy resets editMode, while selectAll is only
     * changed by the select-all toggle.
     */
    public static boolean editMode = false;
    public static boolean selectAll = false;

    private TextView tvHint;
    private LinearLayout llEditBottom, llSelectAll;
    private Button btnDelete;
    private ImageView ivSelect;

    /**
     * Replaced by a new list on every successful reload, so any captured reference or index can
     * point to a stale list.
     */
    private List<ItemMineAddress> addressList;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_shopping_address);
    }

    @Override
    public void initViews() {
        lvShoppingAddress = (ListView) findViewById(R.id.lvShoppingAddress);

        tvTitleEdit = (TextView) findViewById(R.id.tvTitleEdit);
        llEditBottom = (LinearLayout) findViewById(R.id.llEditBottom);
        llSelectAll = (LinearLayout) findViewById(R.id.llSelectAll);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        ivSelect = (ImageView) findViewById(R.id.ivSelect);
        tvHint = (TextView) findViewById(R.id.tvHint);
    }

    @Override
    public void initListeners() {
        tvTitleEdit.setOnClickListener(this);
        llSelectAll.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    @Override
    public void initData() {
        initTitle(getString(R.string.mine_address), R.drawable.icon_add_address);
        ivTitleButton.setOnClickListener(this);
        tvTitleEdit.setText(getString(R.string.edit));

        addressList = new ArrayList<>();
        // The adapter's default-address action is routed to setReceiptAddressDefault for the
        // tapped position.
        listAdapter = new AddressListAdapter(context, addressList, ivSelect) {

            @Override
            public void addDefaultAddress(int position) {
                setReceiptAddressDefault(position);
            }
        };

        // The list starts empty and is filled only when the first reload response arrives.
        getReceiptAddress();
    }

    @Override
    protected void onDestroy() {
        editMode = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSelectAll:
                // Toggles every item's selection and the select-all icon together, then redraws
                // the list.
                if (!selectAll) {
                    for (int i = 0; i < addressList.size(); i++) {
                        addressList.get(i).setSelected(true);
                    }
                    selectAll = true;
                    ivSelect.setImageResource(R.drawable.icon_item_selected);
                } else {
                    for (int i = 0; i < addressList.size(); i++) {
                        addressList.get(i).setSelected(false);
                    }

                    selectAll = false;
                    ivSelect.setImageResource(R.drawable.icon_item_unselected);
                }

                listAdapter.notifyDataSetChanged();
                break;
            case R.id.btnDelete:
                // Before removing, deleteReceiptAddress reads the id from the current index; after
                // a removal the later items shift down, so i-- checks the same index again. With
                // items 0 and 1 selected, both are deleted at index 0.
                for (int i = 0; i < addressList.size(); i++) {
                    if (addressList.get(i).isSelected()) {
                        deleteReceiptAddress(i);
                        addressList.remove(i);
                        i--;
                    }
                }

                listAdapter.notifyDataSetChanged();

                // Reloads straight away as well; each successful delete response triggers another
                // reload.
                getReceiptAddress();
                break;
            case R.id.tvTitleEdit:
                // Flips editMode, redraws the list so the adapter can read the new flag, and shows
                // or hides the bottom bar.
                if (editMode) {
                    editMode = false;
                    listAdapter.notifyDataSetChanged();
                    llEditBottom.setVisibility(View.GONE);
                } else {
                    editMode = true;
                    listAdapter.notifyDataSetChanged();
                    llEditBottom.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.ivTitleButton:
                Intent intent = new Intent();
                intent.setClass(this, ShoppingAddressAddActivity.class);
                // The add screen's result comes back as ADDRESS_ADD in onActivityResult.
                startActivityForResult(intent, ADDRESS_ADD);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ADDRESS_ADD: // 添加地址返回
            case ADDRESS_EDIT: // 编辑地址返回
                // Add and edit results share one path; a cancelled result changes nothing.
                if (resultCode == RESULT_OK) {
                    boolean add = requestCode == ADDRESS_ADD;
                    // A new address takes index size(), the slot it is about to be appended to; an
                    // edit takes the "position" extra, or 0 if that extra is absent.
                    int position = add ? addressList.size() : data.getIntExtra("position", 0);
                    ItemMineAddress item = add ? new ItemMineAddress() : addressList.get(position);
                    // The two address parts are joined with no separator, so "Block A" and "Room
                    // 5" become "Block ARoom 5".
                    item.setReceiveAddress(data.getStringExtra("receiveAddress") + data.getStringExtra("addressDetail"));
                    item.setContacts(data.getStringExtra("contacts"));
                    item.setPhoneNumber(data.getStringExtra("phoneNumber"));
                    item.setSexType(data.getIntExtra("sexType", 0));
                    if (add) {
                        addressList.add(item);
                    }
                    // Uploads the item locally first; the list is redrawn now, before the server
                    // responds.
                    addReceiveAddress(position, add);
                    listAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void addReceiveAddress(final int position, final boolean add) {
        // Holds the item object so onFailure can remove this exact entry after the list has
        // changed.
        final ItemMineAddress item = addressList.get(position);
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.addReceiptAddress");
        // The id "0" marks a new address; an edit sends the stored addressId.
        if (add) {
            map.put("addressId", "0");
        } else {
            map.put("addressId", addressList.get(position).getAddressId());
        }
        map.put("userId", MyCache.getUserId());
        map.put("detailAddr", addressList.get(position).getReceiveAddress());
        map.put("consigneeName", addressList.get(position).getContacts());
        map.put("contactNumber", addressList.get(position).getPhoneNumber());
        // sexType 1 is sent as "先生"; any other value, including 0 from a missing extra, is sent as
        // "女士".
        if (addressList.get(position).getSexType() == 1) {
            map.put("sex", "先生");
        } else {
            map.put("sex", "女士");
        }

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONObject jsonobject = new JSONObject(str);
                    Logger.i("addReceiveAddress", "address=" + jsonobject.toString());
                    if (jsonobject.getInt("ret") == 200) {
                        // 正常返回
                        JSONObject json = jsonobject.getJSONObject("data");
                        ToastUtils.showMessage(json.getString("message"));
                    } else if (jsonobject.getInt("ret") == 401) { // 登录失效
                        Login.logOff();
                    }
                    // Reloads after any response that parses, whatever its ret value.
                    getReceiptAddress();
                } catch (Exception e) {
                    Logger.e("addReceiveAddress" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 保存失败：提示，去掉未保存的新地址，并按服务器重新加载
                ToastUtils.showMessage(getString(R.string.submit_fail));
                // Only a new address is dropped locally on failure; an edited item keeps its local
                // changes until the reload replaces the list.
                if (add) {
                    addressList.remove(item);
                    listAdapter.notifyDataSetChanged();
                }
                getReceiptAddress();
            }
        });
    }

    private void setReceiptAddressDefault(final int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.setReceiptAddressDefault");
        map.put("userId", MyCache.getUserId());
        map.put("addressId", addressList.get(position).getAddressId());

        // The id is read before the request, but the cached address object below is looked up at
        // position when the response arrives.
        final String addressId = addressList.get(position).getAddressId();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONObject jsonobject = new JSONObject(str);
                    Logger.i("setReceiptAddressDefault", "address=" + jsonobject.toString());
                    if (jsonobject.getInt("ret") == 200) {
                        // 正常返回
                        JSONObject json = jsonobject.getJSONObject("data");
                        // Only code 0 updates the cached default id and address info; no reload
                        // follows, so the list's default flags stay as last loaded.
                        if (json.getInt("code") == 0) {
                            MyCache.setDefaultAddressId(addressId);
                            MyCache.setDefaultAddressInfo(addressList.get(position));
                        }
                    } else if (jsonobject.getInt("ret") == 401) { // 登录失效
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("setReceiptAddressDefault error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    private void getReceiptAddress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.getReceiptAddress");
        map.put("userId", MyCache.getUserId());

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONObject jsonobject = new JSONObject(str);
                    Logger.i("getReceiptAddress", "address=" + jsonobject.toString());
                    if (jsonobject.getInt("ret") == 200) {
                        // 正常返回
                        JSONObject json = jsonobject.getJSONObject("data");
                        if (json.getInt("code") == 0) {

                            // Each entry is turned into a fresh, unselected item, so reloading
                            // clears any selection made in edit mode.
                            JSONArray jsonArray = json.getJSONArray("list");
                            List<ItemMineAddress> list = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                ItemMineAddress item = new ItemMineAddress();
                                JSONObject address = jsonArray.getJSONObject(i);
                                item.setSelected(false);
                                item.setAddressId(address.getString("addressId"));
                                item.setReceiveAddress(address.getString("detailAddress"));
                                item.setContacts(address.getString("consigneeName"));
                                item.setPhoneNumber(address.getString("contactNumber"));
                                // isDefault 0 means not default; any other number means default.
                                if (address.getInt("isDefault") == 0) {
                                    item.setDefaultAddress(false);
                                } else {
                                    item.setDefaultAddress(true);
                                }
                                // The reverse of the upload mapping: "先生" becomes 1 and every
                                // other value becomes 2, so an address saved with sexType 0 loads
                                // back as 2.
                                if ("先生".equals(address.getString("sex"))) {
                                    item.setSexType(1);
                                } else {
                                    item.setSexType(2);
                                }
                                list.add(item);
                            }

                            // The hint is hidden on any successful code 0 response, even when the
                            // list is empty.
                            tvHint.setVisibility(View.GONE);

                            // The adapter gets the new list and is set on the ListView again on
                            // every reload.
                            addressList = list;
                            listAdapter.updateList(addressList);
                            listAdapter.notifyDataSetChanged();
                            lvShoppingAddress.setAdapter(listAdapter);

                            // 只有一个地址时设为默认地址
                            if (addressList.size() == 1 && !addressList.get(0).isDefaultAddress()) {
                                // With exactly one address that the server does not mark as
                                // default, it is made the default automatically.
                                setReceiptAddressDefault(0);
                            }
                        }
                        // A non-empty message is shown for any ret 200 response, whether or not
                        // code is 0.
                        if (!TextUtils.isEmpty(json.getString("message"))) {
                            ToastUtils.showMessage(json.getString("message"));
                        }
                    } else if (jsonobject.getInt("ret") == 401) { // 登录失效
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("getReceiptAddress" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    private void deleteReceiptAddress(int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.deleteReceiptAddress");
        map.put("userId", MyCache.getUserId());
        // The id is read when the request is built, which is why the caller must call this before
        // removing the item from the list.
        map.put("addressId", addressList.get(position).getAddressId());

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONObject jsonobject = new JSONObject(str);
                    Logger.i("deleteReceiptAddress", "address=" + jsonobject.toString());
                    if (jsonobject.getInt("ret") == 200) {
                        // 正常返回
                        JSONObject json = jsonobject.getJSONObject("data");
                        ToastUtils.showMessage(json.getString("message"));
                        // Each successful delete triggers its own reload, so deleting several
                        // items in one batch reloads several times.
                        getReceiptAddress();
                    } else if (jsonobject.getInt("ret") == 401) { // 登录失效
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("deleteReceiptAddress" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

}
