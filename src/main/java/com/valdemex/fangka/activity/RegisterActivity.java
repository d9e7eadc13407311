/*
 * Registers a new account from a mobile number, a verification code and a password, then signs the
 * user in. Every click goes through one onClick switch. The code button checks that the number is
 * filled in and requests a code; a Handler-driven runnable then counts down once a second and
 * keeps the button disabled until the count reaches zero. Registering checks the fields and the
 * agreement toggle in order and posts the form with the password MD5-hashed. On a success code it
 * stores the returned profile in MyCache, starts a chat login and opens MainActivity; seconds and
 * agree are the state these paths share.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.EncryptUtils;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText etAccount;
    private EditText etCaptcha;
    private EditText etPassword;
    private Button btnRegister;
    private Button btnGetCaptcha;
    private ImageView ivAgree;
    private TextView tvAgreement;
    private ImageView ivBack;

    /**
     * Countdown shown on the code button; runnable lowers it by one per tick and sets it back to
     * 60 when it reaches zero, so each new request starts from the full time.
     */
    private int seconds = 60;

    /**
     * Flipped by ivAgree clicks; pressRegister refuses to send the form while it is false.
     */
    private boolean agree = true;
    /**
     * Created with the no-argument constructor while the activity is built, so it posts to that
     * thread's looper; runnable's button updates therefore run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initViews() {
        etAccount = (EditText) findViewById(R.id.etAccount);
        etCaptcha = (EditText) findViewById(R.id.etCaptcha);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnGetCaptcha = (Button) findViewById(R.id.btnGetCaptcha);
        ivAgree = (ImageView) findViewById(R.id.ivAgree);
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        ivBack = (ImageView) findViewById(R.id.ivBack);
    }

    @Override
    public void initListeners() {
        btnRegister.setOnClickListener(this);
        btnGetCaptcha.setOnClickListener(this);
        ivAgree.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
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
            case R.id.btnRegister:
                pressRegister();
                break;
            case R.id.btnGetCaptcha:
                // Uses the same hint as the register check, so an empty number never sends a code
                // request.
                if (TextUtils.isEmpty(etAccount.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.account_register_hint));
                } else {
                    getCaptcha();
                }
                break;
            case R.id.ivAgree:
                // Flips the flag and swaps the icon together, so the image always matches the
                // value of agree.
                if (agree) {
                    agree = false;
                    ivAgree.setImageResource(R.drawable.icon_register_agreement_unselect);
                } else {
                    agree = true;
                    ivAgree.setImageResource(R.drawable.icon_register_agreement_selected);
                }
                break;
            case R.id.tvAgreement:
                Intent intent = new Intent();
                // The agreement page is opened in WebActivity from a link held in MyCache, passed
                // under the "linkUrl" and "title" extras.
                intent.putExtra("linkUrl", MyCache.getRegisterAgreement());
                intent.putExtra("title", getString(R.string.register_agreement));
                intent.setClass(context, WebActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 点击注册
     */
    private void pressRegister() {
        // The checks run in a fixed order and only the first failure is shown; an empty code
        // together with a 5-character password reports the missing code, not the short password.
        if (TextUtils.isEmpty(etAccount.getText().toString())) {
            ToastUtils.showMessage(getString(R.string.account_register_hint));
        } else if (TextUtils.isEmpty(etCaptcha.getText().toString())) {
            ToastUtils.showMessage(getString(R.string.captcha_hint));
        } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
            ToastUtils.showMessage(getString(R.string.password_hint));
        } else if (etPassword.getText().toString().length() < 6) {
            ToastUtils.showMessage(getString(R.string.password_too_short));
        } else if (!agree) {
            ToastUtils.showMessage(getString(R.string.please_agree_agreement));
        } else {
            registerAccount(etAccount.getText().toString(), etCaptcha.getText().toString(), etPassword.getText().toString());
        }
    }

    /**
     * 注册
     */
    private void registerAccount(String account, String captcha, String password) {
        // The verification code is sent under the "token" key, and only an MD5 hash of the
        // password is put in the form.
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "User.register");
        params.put("mobile", account);
        params.put("password", EncryptUtils.md5(password));
        params.put("token", captcha);

        AsyncHttpClient client = new AsyncHttpClient();
        // HttpSort.sort turns the map into the request parameters; the response arrives later in
        // the handler below.
        client.post("https://app-api.example/v1_1/", HttpSort.sort(params), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String returns = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(returns);
                    // Only a "ret" of 200 is handled; any other value ends silently. A parse error
                    // or a missing key is caught at the end and only logged.
                    if (object.getInt("ret") == 200) {
                        JSONObject data = object.getJSONObject("data");
                        ToastUtils.showMessage(data.getString("message"));
                        // "code" is compared as the string "0"; any other code skips storing the
                        // profile and the login, and only the server message is shown.
                        if ("0".equals(data.getString("code"))) {
                            JSONObject info = data.getJSONObject("info");
                            MyCache.setLoginState(true);
                            MyCache.setUserId(info.getString("userId"));
                            MyCache.setSecret(info.getString("secret"));
                            MyCache.setPUserId(info.getString("wyUserId"));
                            MyCache.setMobile(info.getString("mobile"));
                            MyCache.setUserPhoto(info.getString("photo"));
                            MyCache.setSexType(info.getString("sex"));
                            MyCache.setNickname(info.getString("nickname"));
                            // getJSONObject throws when "wy_info" is missing or is not an object;
                            // the inner catch marks the user as unbound instead of aborting the
                            // rest of the login.
                            try {
                                JSONObject wyInfo = info.getJSONObject("wy_info");
                                if (wyInfo != null) {
                                    MyCache.setBindState(true);
                                    MyCache.setRegionName(wyInfo.getString("wyRegionName"));
                                    MyCache.setRegionId(wyInfo.getString("wyRegionId"));
                                    MyCache.setBuildingName(wyInfo.getString("wy_BuildingName"));
                                    MyCache.setBuildingId(wyInfo.getString("wy_BuildingID"));
                                    MyCache.setFloorName(wyInfo.getString("wy_FloorName"));
                                    MyCache.setFloorId(wyInfo.getString("wy_FloorId"));
                                    MyCache.setRoom(wyInfo.getString("wy_House"));
                                } else {
                                    MyCache.setBindState(false);
                                }
                            } catch (Exception e) {
                                MyCache.setBindState(false);
                            }
                            LoginActivity.getBindInfo();
                            //登录环信
                            EMClient.getInstance().login(info.getJSONObject("hxAccount").getString("username"), EncryptUtils.md5(EncryptUtils.md5(password)), new EMCallBack() {//回调
                                @Override
                                public void onSuccess() {
                                    Logger.e("login success");
                                }

                                @Override
                                public void onProgress(int progress, String status) {
                                }

                                @Override
                                public void onError(int code, String message) {
                                    Logger.e("login fail=" + message);
                                }
                            });
                            Intent intent = new Intent();
                            intent.setClass(RegisterActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                        ToastUtils.showMessage(data.getString("message"));
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "register Error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.i(TAG, "register fail, statusCode=" + statusCode);
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCaptcha() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "User.getToken");
        params.put("mobile", etAccount.getText().toString());
        params.put("checkExists", "1");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://app-api.example/v1_1/", HttpSort.sort(params), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String returns = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(returns);
                    if (object.getInt("ret") == 200) {
                        JSONObject data = object.getJSONObject("data");
                        ToastUtils.showMessage(data.getString("message"));
                        // A code of 2 leaves the button enabled and starts no countdown; any other
                        // code disables it and schedules the first tick one second later.
                        if (data.getInt("code") != 2) {
                            btnGetCaptcha.setClickable(false);
                            btnGetCaptcha.setBackgroundResource(R.drawable.button_background_gray);
                            handler.postDelayed(runnable, 1000);
                        }
                    } else {
                        // The value is cast to String; a non-string "msg" throws, and the catch
                        // below only logs it.
                        String msg = (String) object.get("msg");
                        ToastUtils.showMessage(msg);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "getCaptcha Error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.i(TAG, "getCaptcha fail, statusCode=" + statusCode);
            }
        });
    }

    /**
     * Each tick lowers seconds, relabels the button and schedules itself again. Starting from 60,
     * the labels run 59 down to 0 over 60 seconds. At 0 the counter goes back to 60, the button is
     * relabelled and re-enabled, and the pending tick is removed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            seconds--;
            btnGetCaptcha.setText(getString(R.string.get_again) + getString(R.string.bracket_just) + seconds + getString(R.string.bracket_lose));
            // Posted before the zero check, so the removeCallbacks call on the last tick cancels
            // this very post and the loop stops.
            handler.postDelayed(this, 1000);
            if (seconds <= 0) {
                // reset the countdown so a later request starts from the full time again
                seconds = 60;
                btnGetCaptcha.setText(getResources().getString(R.string.get_captcha));
                btnGetCaptcha.setClickable(true);
                btnGetCaptcha.setBackgroundResource(R.drawable.button_background_white);
                handler.removeCallbacks(runnable);
            }
        }
    };
}
