/*
 * Collects a name, phone number and message and posts them as feedback for the news item whose id
 * came in the Intent's "id" extra. The submit button checks the three fields in order and calls
 * enterPark only when all are non-empty. The reply's message is shown as a toast, and a 401 reply
 * logs the user off.
 */
package com.valdemex.fangka.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

public class MerchantsEnterActivity extends BaseActivity {

    private EditText etName, etPhone, etContent;
    private Button btnSubmit;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_merchants_enter);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.merchants_submit));

        etName = (EditText) findViewById(R.id.etName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etContent = (EditText) findViewById(R.id.etContent);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    public void initListeners() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first empty field, so one tap shows at most one prompt.
                // Text is not trimmed, so a field holding only spaces passes.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.merchants_input_name));
                } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.merchants_input_phone));
                } else if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.merchants_input_content));
                } else {
                    enterPark();
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    private void enterPark() {
        HashMap<String, String> map = new HashMap<>();
        // The form carries the user id from MyCache, and ctype "3", the same value
        // MerchantsActivity uses for its list.
        map.put("service", "App.addNewsFeedback");
        map.put("newsId", getIntent().getStringExtra("id"));
        map.put("userId", MyCache.getUserId());
        map.put("ctype", "3");
        map.put("nickName", etName.getText().toString());
        map.put("mobile", etPhone.getText().toString());
        map.put("content", etContent.getText().toString());

        final AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        try {
                            String str = new String(bytes, "UTF-8");
                            JSONObject jsonObject = new JSONObject(str);
                            Logger.i("enterPark", "enterPark=  " + jsonObject.toString());
                            // With ret 200, the message inside data is shown whatever data.code
                            // is. With ret 401 the user is logged off, and any other ret value
                            // shows nothing.
                            if (jsonObject.getInt("ret") == 200) {
                                // success
                                jsonObject = jsonObject.getJSONObject("data");
                                if (jsonObject.getInt("code") == 0) {

                                }
                                ToastUtils.showMessage(jsonObject.getString("message"));
                            } else if (jsonObject.getInt("ret") == 401) {
                                Login.logOff();
                            }
                        } catch (Exception e) {
                            Logger.e("enterPark error=" + e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A transport-level failure shows the generic submit-failed text instead
                        // of a server message.
                        ToastUtils.showMessage(getString(R.string.submit_fail));
                    }
                });
    }
}
