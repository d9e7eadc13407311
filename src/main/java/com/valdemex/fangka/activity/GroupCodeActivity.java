/*
 * Lets the user choose one of a group's code entries, fill in each segment of it, and return the
 * joined code to the caller. launch starts the screen for a result with the group id, and initData
 * sets up the list and requests the entries for that group. When the adapter reports a choice, the
 * entry's name is split on "-" into one input row per segment, each hinted with its segment. The
 * confirm button joins the typed segments with "-" and returns them as "name", together with the
 * chosen entry's code as "code".
 */
package com.valdemex.fangka.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.GroupCodeAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemGroupCode;
import com.valdemex.fangka.utils.GsonUtils;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GroupCodeActivity extends BaseActivity {

    private RecyclerView rvBase;
    private LinearLayout llCode;
    private FrameLayout flCode;

    private LinearLayoutManager layoutManager;
    private GroupCodeAdapter adapter;

    private List<ItemGroupCode> list;
    /**
     * One inflated row per segment of the chosen name, in order. The confirm handler reads each
     * row's etCode box. The list is empty until an entry is chosen.
     */
    private List<LinearLayout> etList;

    /**
     * Code of the last chosen entry, returned unchanged as the "code" extra.
     */
    private String codeSid;

    private static final String GROUP_SID = "groupSid";

    /**
     * Starts this screen for a result. getData sends groupSid as the request's groupSid.
     */
    public static void launch(Activity context, String groupSid, int requestCode) {
        context.startActivityForResult(new Intent(context, GroupCodeActivity.class)
                .putExtra(GROUP_SID, groupSid), requestCode);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_group_code);
    }

    @Override
    public void initViews() {
        initTitle("设置房产编号", "确认");
        rvBase = (RecyclerView) findViewById(R.id.rvBase);
        llCode = (LinearLayout) findViewById(R.id.llCode);
        flCode = (FrameLayout) findViewById(R.id.flCode);
    }

    @Override
    public void initListeners() {
        // 确认：拼接各段编号后返回
        tvTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the parts in row order with "-" between them and none after the last, so
                // "3", "2" and "1101" give "3-2-1101". An empty box stops with a toast and no
                // result. If no entry was chosen yet, etList is empty, so an empty name and a null
                // code are returned.
                StringBuilder code = new StringBuilder("");
                for (int i = 0; i < etList.size(); i++) {
                    String part = ((EditText) etList.get(i).findViewById(R.id.etCode)).getText().toString();
                    if (TextUtils.isEmpty(part)) {
                        ToastUtils.showMessage("请输入完整房产编号");
                        return;
                    }
                    code.append(part);
                    if (i < etList.size() - 1)
                        code.append("-");
                }
                Intent intent = new Intent();
                intent.putExtra("name", code.toString());
                intent.putExtra("code", codeSid);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvBase.setLayoutManager(layoutManager);

        list = new ArrayList<>();
        adapter = new GroupCodeAdapter(context, list, new GroupCodeAdapter.OnClickListener() {
            @Override
            public void click(String name, String code) {
                // The rows are rebuilt from scratch for each choice, so boxes from an earlier
                // choice are dropped.
                llCode.removeAllViews();
                etList.clear();
                // For example, the name "A-B-C" gives three boxes hinted A, B and C.
                String[] codes = name.split("-");
                for (String aCode : codes) {
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_group_et, llCode, false);
                    ((EditText) linearLayout.findViewById(R.id.etCode)).setHint(aCode);
                    linearLayout.findViewById(R.id.etCode).setBackgroundResource(R.drawable.box);
                    etList.add(linearLayout);
                    llCode.addView(linearLayout);
                }
                // For a non-null name, split returns at least one element, so etList is not empty
                // here. Only the final row has its tvCode view hidden.
                etList.get(etList.size() - 1).findViewById(R.id.tvCode).setVisibility(View.GONE);
                flCode.setVisibility(View.VISIBLE);
                codeSid = code;
            }
        });
        rvBase.setAdapter(adapter);

        // Created before the request starts, so it exists by the time any entry can appear and be
        // chosen.
        etList = new ArrayList<>();
        getData();
    }

    private void getData() {
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("service", "App.bindCodes");
        signMap.put("groupSid", getIntent().getStringExtra(GROUP_SID));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://code-service.example/v1_1/", HttpSort.sort(signMap, "YOUR_SIGN_KEY"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String content = new String(bytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(content);
                    Logger.i("bindCodes", "bindCodes=" + jsonObject.toString());
                    // With ret 200 and code 0, the parsed info array is added to the list and the
                    // message is shown for any ret 200. With ret 401 the user is logged off. Other
                    // ret values do nothing.
                    if (jsonObject.getInt("ret")
                            == 200) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        if (jsonData.getInt("code")
                                == 0) {
                            list.addAll(GsonUtils.parseJsonArray(jsonData.getString("info"), ItemGroupCode.class));
                            adapter.notifyDataSetChanged();
                        }
                        ToastUtils.showMessage(jsonData.getString("message"));
                    } else if (jsonObject.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("updateNickname error=" + e);
                }
            }

            // A failed request shows nothing, and the list stays as it was.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }
}
