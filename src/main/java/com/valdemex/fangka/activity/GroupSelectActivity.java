/*
 * Shows a paged list of entries from the App.xiaoquList service and returns the tapped one to the
 * caller. launch starts the screen for a result, and initData sets up the list and loads page 1.
 * The scroll listener tracks the last visible position; when scrolling stops on the final item, it
 * asks for the next page of 10, which the adapter appends. The adapter's click returns the entry's
 * name and code as extras with RESULT_OK and closes the screen.
 */
package com.valdemex.fangka.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.GroupSelectAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemGroup;
import com.valdemex.fangka.utils.GsonUtils;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

public class GroupSelectActivity extends BaseActivity {

    private RecyclerView rvBase;

    private LinearLayoutManager layoutManager;
    private GroupSelectAdapter adapter;

    /**
     * Page for the next getData call. It starts at 1 and only rises, once each time scrolling
     * stops on the last item.
     */
    private int pageIndex = 1;

    public static void launch(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, GroupSelectActivity.class), requestCode);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_group_select);
    }

    @Override
    public void initViews() {
        initTitle("选择园区");
        rvBase = (RecyclerView) findViewById(R.id.rvBase);
    }

    @Override
    public void initListeners() {
        rvBase.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll movement, so the idle check uses the final position.
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // For example, with 10 items loaded at positions 0 to 9, stopping with position 9
                // visible asks for page 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == rvBase.getAdapter().getItemCount()) {
                    pageIndex++;
                    getData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void initData() {
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvBase.setLayoutManager(layoutManager);

        adapter = new GroupSelectAdapter(context, new GroupSelectAdapter.OnClickListener() {
            @Override
            public void click(String name, String code) {
                Intent intent = new Intent();
                intent.putExtra("name", name);
                intent.putExtra("code", code);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        rvBase.setAdapter(adapter);

        getData();
    }

    private void getData() {
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("service", "App.xiaoquList");
        signMap.put("pageIndex", String.valueOf(pageIndex));
        // Each page holds 10 entries, matching the example above.
        signMap.put("pageSize", "10");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://code-service.example/v1_1/", HttpSort.sort(signMap, "YOUR_SIGN_KEY"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String content = new String(bytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(content);
                    Logger.i("updateNickname", "updateNickname=" + jsonObject.toString());
                    // With ret 200 and code 0, the entries under info.list are given to the
                    // adapter, and the message is shown for any ret 200. With ret 401 the user is
                    // logged off. Other ret values do nothing.
                    if (jsonObject.getInt("ret")
                            == 200) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        if (jsonData.getInt("code")
                                == 0) {
                            adapter.addData(GsonUtils.parseJsonArray(jsonData
                                    .getJSONObject("info").getString("list"), ItemGroup.class));
                        }
                        ToastUtils.showMessage(jsonData.getString("message"));
                    } else if (jsonObject.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("updateNickname error=" + e);
                }
            }

            // A failed request shows nothing, and pageIndex keeps its increment.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }
}
