/*
 * Lets the user pick a feedback type, write a description and submit it to the Repair.addRepair
 * service, and offers a dial button for the cached park phone number. initData builds the
 * two-entry type list and its selection dialog, and choosing an entry stores a numeric code in
 * adviceType and shows its label. Submission is blocked until a type is picked and the text is
 * non-empty. A progress dialog covers the request until onFinish dismisses it, and a code 0 reply
 * closes the screen.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.SelectAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 意见反馈
 */

public class AdviceActivity extends BaseActivity implements View.OnClickListener {

    private Button btnSubmit;
    private EditText etContent;
    private RelativeLayout rlType;
    private TextView tvType;
    private TextView tvGroup;
    /**
     * Type code sent as serverType; -1 means nothing has been chosen yet and makes submit show a
     * prompt instead of sending.
     */
    private int adviceType = -1;

    /**
     * Indeterminate progress dialog shown while the submit request runs.
     */
    private MaterialDialog dialog;
    private List<String> typeList;
    private DialogPlus typeDialog;
    private DialogPlus dialogPlus;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_advice);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.advice), R.drawable.icon_complaint_phone);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        ivTitleButton = (ImageView) findViewById(R.id.ivTitleButton);
        etContent = (EditText) findViewById(R.id.etContent);
        rlType = (RelativeLayout) findViewById(R.id.rlType);
        tvType = (TextView) findViewById(R.id.tvType);
        tvGroup = (TextView) findViewById(R.id.tvGroup);
        // With no park phone cached the dial button is hidden; its click handler is still
        // registered in initListeners, but a GONE view receives no clicks.
        if (TextUtils.isEmpty(MyCache.getParkTel())){
            ivTitleButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListeners() {
        rlType.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        ivTitleButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        typeList = new ArrayList<String>();
        typeList.add(getString(R.string.advice_compliant));
        // The item click handler in initTypeDialog sets these same labels on tvType, so the two
        // places must stay in step.
        typeList.add("服务");
        initTypeDialog();
        // progress(true, 0) makes the dialog indeterminate: a spinner with no percentage.
        dialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content("提交中...")
                .progress(true, 0)
                .build();
        tvGroup.setText(MyCache.getGroupName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlType:
                typeDialog.show();
                break;
            case R.id.btnSubmit:
                // Checks run in order, so a missing type is reported before missing text; the
                // request is sent only when both pass.
                if (adviceType < 0) {
                    ToastUtils.showMessage(getString(R.string.advice_please_select_type));
                }else if (TextUtils.isEmpty(etContent.getText().toString())){
                    ToastUtils.showMessage(getString(R.string.advice_please_input_content));
                }else{
                    repairSave();
                }
                break;
            case R.id.ivTitleButton:
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MyCache.getParkTel())));
                break;
        }
    }

    /**
     * 我要报修接口
     */
    private void repairSave(){
        // Shown before the request starts; onFinish below hides it after either success or
        // failure.
        dialog.show();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "Repair.addRepair");
        // The cached user id is sent as openId, the group sid as groupsid, and the description
        // with surrounding whitespace trimmed.
        hashMap.put("openId", MyCache.getUserId());
        hashMap.put("groupsid", MyCache.getGroupSid());
        hashMap.put("serverType", String.valueOf(adviceType));
        hashMap.put("desc", etContent.getText().toString().trim());
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = HttpSort.sort(hashMap, "YOUR_API_KEY");
        client.post("https://open-api.example/v1_1/", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String returns = new String(responseBody, "UTF-8");
                            JSONObject value = new JSONObject(returns);
                            Logger.i("App.doBind", "App.doBind=" + value.toString());
                            // ret 200 with data.code 0 means the feedback was stored and the
                            // screen closes. The server message is toasted for any ret 200, and
                            // ret 401 logs the user off.
                            if (value.getInt("ret") == 200) {
                                JSONObject data = value.getJSONObject("data");
                                if (data.getInt("code") == 0){
                                    finish();
                                }
                                ToastUtils.showMessage(data.getString("message"));
                            }else if (value.getInt("ret") == 401) {
                                Login.logOff();
                            }
                        } catch (Exception e) {
                            Logger.e("updateNickname error=" + e);
                        }
                    }

                    // Unlike parse errors above, which are only logged, a network or HTTP failure
                    // tells the user the submit failed.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        ToastUtils.showMessage(getString(R.string.submit_fail));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 初始化类型选择弹出窗
     */
    private void initTypeDialog() {
        typeDialog = DialogPlus.newDialog(context)
                .setAdapter(new SelectAdapter(context, typeList))
                .setCancelable(true)
                .setGravity(Gravity.CENTER)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // Position 1 selects code 3 with the complaint label and position 2
                        // selects code 2 with the service label. Any other position leaves
                        // adviceType and tvType unchanged, but the dialog still closes.
                        switch (position) {
                            case 1:
                                adviceType = 3;
                                tvType.setText(getString(R.string.advice_compliant));
                                break;
                            case 2:
                                adviceType = 2;
                                tvType.setText("服务");
                                break;

                        }
                        typeDialog.dismiss();
                    }
                }).create();
    }
}
