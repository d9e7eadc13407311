/*
 * Lists the vendors the current user has collected, fetched from the remote API, and opens
 * VendorActivity for the tapped one. initData creates the empty list and posts the request; on
 * success each returned entry becomes an ItemVendorCollect appended to that list, and only then is
 * the adapter built and attached. The click listener indexes the same list, so list positions and
 * rows stay aligned. A response reporting ret 401 logs the user off.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.VendorCollectAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemVendorCollect;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorCollectActivity extends BaseActivity {
    private ListView lvVendor;
    private List<ItemVendorCollect> list;
    private VendorCollectAdapter adapter;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_vendor_collect);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.collect_vendors));
        lvVendor = (ListView) findViewById(R.id.lvVendor);
    }

    @Override
    public void initListeners() {
        lvVendor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, VendorActivity.class);
                // vendorId and vendorName are the extras VendorActivity reads; vendorName becomes
                // its title.
                intent.putExtra("vendorId",list.get(position).getVendorId());
                intent.putExtra("vendorName",list.get(position).getVendorName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        getUserCollections();
    }

    private void getUserCollections(){
        HashMap<String,String> params = new HashMap<String,String>();
        // The request carries the service name, the cached user id and ctype, and the map is
        // passed through HttpSort.sort before posting.
        params.put("service", "User.getUserCollections");
        params.put("userId", MyCache.getUserId());
        params.put("ctype", "2");
        AsyncHttpClient client= new AsyncHttpClient();
        client.post("https://api-host.example/v1_1/", HttpSort.sort(params),new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String jsonString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(jsonString);
                    Logger.i("getUserCollections", "getUserCollections=  " + jsonObject.toString());

                    // Items are added only when ret is 200 and data.code is 0; any other code
                    // leaves the list empty and no adapter is set.
                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONArray vendorArray = data.getJSONArray("list");
                            int vendorCount = vendorArray.length();
                            for (int i = 0; i < vendorCount; i++) {
                                ItemVendorCollect item = new ItemVendorCollect();
                                JSONObject vendorObject = vendorArray.getJSONObject(i);
                                // The server's farmId and farmName fields fill vendorId and
                                // vendorName. getString throws when a key is missing, which jumps
                                // to the catch and stops the loop before the adapter is attached.
                                item.setVendorId(vendorObject.getString("farmId"));
                                item.setVendorName(vendorObject.getString("farmName"));
                                item.setBrief(vendorObject.getString("brief"));
                                item.setPic(vendorObject.getString("pic"));
                                item.setCreateTime(vendorObject.getString("createTime"));
                                list.add(item);
                            }
                            // Building the adapter after the loop fills the ListView once with
                            // every parsed entry, so three entries give three rows.
                            adapter = new VendorCollectAdapter(context, list);
                            lvVendor.setAdapter(adapter);
                        }
                    }else if (jsonObject.getInt("ret") == 401){
                        Login.logOff();
                    }
                } catch (Exception e) {
                    // Any decoding or JSON failure is only logged; no adapter is attached by this
                    // response.
                    Logger.e("getUserCollections error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
