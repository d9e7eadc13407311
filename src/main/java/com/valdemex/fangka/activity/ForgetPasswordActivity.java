/*
 * Asks the server to reset the password for a phone number the user types. onClick handles both
 * buttons: back closes the screen, and the find-password button checks the field and calls
 * resetPwd. resetPwd posts the request and shows the server's reply as a toast.
 */
package com.valdemex.fangka.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhoneNumber;
    private Button btnFindPassword;
    private ImageView ivBack;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    public void initViews() {
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        btnFindPassword = (Button) findViewById(R.id.btnFindPassword);
        ivBack = (ImageView) findViewById(R.id.ivBack);
    }

    @Override
    public void initListeners() {
        btnFindPassword.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.btnFindPassword:
                // Only emptiness is checked, so any non-empty text is sent as the mobile number.
                if (TextUtils.isEmpty(etPhoneNumber.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.please_input_phone));
                } else {
                    resetPwd();
                }
                break;

            default:
                break;
        }
    }

    private void resetPwd() {
        // The service name travels as an ordinary parameter next to the mobile number, and the map
        // is passed through HttpSort.sort before posting.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("service", "User.resetPwd");
        paramsMap.put("mobile", etPhoneNumber.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(paramsMap), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(result);
                    Logger.i("resetPwd", "resetPwd=" + json.toString());
                    // A ret other than 200 shows nothing. When ret is 200, the message field
                    // inside data becomes the toast text.
                    if (json.getInt("ret") == 200) {
                        JSONObject data = json.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                        }
                        ToastUtils.showMessage(data.getString("message"));
                    }
                } catch (Exception e) {
                    Logger.e("resetPwd error=" + e);
                }
            }

            // Network failures are ignored, so the user sees no message.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }
}
