/*
 * Signs a user in with a phone number and password, and stores the returned profile in MyCache.
 * onClick checks the two fields before calling the static login method. On a successful reply,
 * login fills MyCache, then calls getBindInfo, which reads the user id just stored. It then logs
 * into the EMClient chat service and closes the screen. getBindInfo adds group and member fields
 * to MyCache, or calls Login.logOff on a 401 reply.
 */
package com.valdemex.fangka.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.valdemex.fangka.entity.MemberInfo;
import com.valdemex.fangka.utils.EncryptUtils;
import com.valdemex.fangka.utils.GsonUtils;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private EditText etAccount,etPassword;
    private Button btnRegister,btnLogin;
    private TextView tvPassword;
    private ImageView ivBack;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initViews() {
        context = this;
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText)findViewById(R.id.etPassword);
        btnRegister = (Button)findViewById(R.id.btnRegister);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvPassword = (TextView) findViewById(R.id.tvPassword);
        ivBack = (ImageView) findViewById(R.id.ivBack);
    }

    @Override
    public void initListeners() {
    	btnLogin.setOnClickListener(this);
    	btnRegister.setOnClickListener(this);
    	tvPassword.setOnClickListener(this);
    	ivBack.setOnClickListener(this);
    	
    }

    @Override
    public void initData() {
    	// Prefills the account field with the account that MyCache holds.
    	etAccount.setText(MyCache.getAccount());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnLogin:
                // The checks run in order and stop at the first failure: empty account, then empty
                // password, then a password under 6 characters. For example, "12345" is rejected
                // while "123456" goes on to login.
                if(TextUtils.isEmpty(etAccount.getText().toString())){
                    ToastUtils.showMessage(getString(R.string.account_should_not_blank));
                    return;
                }
                if(TextUtils.isEmpty(etPassword.getText().toString())){
                    ToastUtils.showMessage(getString(R.string.password_should_not_blank));
                    return;
                }
                if ((etPassword.getText().length())<6) {
					ToastUtils.showMessage(getString(R.string.password_too_short));
					return;
				}
            	// Passes this activity as the Context because login later casts it to
            	// LoginActivity.
            	login(etAccount.getText().toString(), etPassword.getText().toString(),this);
                break;
            case R.id.btnRegister:		// 注册
                Intent intent = new Intent();
        		intent.setClass(this, RegisterActivity.class);
        		startActivity(intent); 
        		break;
            case R.id.tvPassword:		//重置密码
            	startActivity(new Intent(this, ForgetPasswordActivity.class));
            	break;
        }
    }

    /**
     * Precondition: activity must be a LoginActivity, since the success path casts it to call
     * closeKeyboard and finish. Any other Context throws a ClassCastException there, after the
     * cache has been written, and the catch below only logs it.
     */
    public static void login(final String account,String password,final Context activity){
	    HashMap<String, String> params;
	    params = new HashMap<>();
		params.put("service", "User.login");
	    params.put("mobile",account);
	    // Only the md5 hash of the password is sent; the chat login below hashes the password
	    // twice.
	    params.put("passwd", EncryptUtils.md5(password));
		AsyncHttpClient client = new AsyncHttpClient();
		// The params pass through HttpSort.sort before posting, and the handler methods run when
		// the request completes.
		client.post("https://login-api.example/v1_1/", HttpSort.sort(params),new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json;
				JSONObject data;

				try {
					json=new String(responseBody,"UTF-8");
					JSONObject jsonObject=new JSONObject(json);
					Logger.i("login","login ret="+jsonObject.getInt("ret"));
			    	// Only ret 200 is handled; any other ret value leaves the screen open with no
			    	// message.
			    	if(jsonObject.getInt("ret") ==200){
			    		data = jsonObject.getJSONObject("data");
						// Code 0 means success; any other code skips the caching and only shows
						// the server's message below.
						if (data.getInt("code")==0) {
							Logger.i("login","register result code="+data.getInt("code"));
							JSONObject info = data.getJSONObject("info");
							//登录成功则修改登录状态
							MyCache.setLoginState(true);
							MyCache.setUserPhone(account);
							MyCache.setUserId(info.getString("userId"));
							MyCache.setSecret(info.getString("secret"));
							// PUserId is first set from info, then replaced with wy_info's value
							// when that value is non-empty.
							MyCache.setPUserId(info.getString("wyUserId"));
							MyCache.setMobile(info.getString("mobile"));
							MyCache.setUserPhoto(info.getString("photo"));
							MyCache.setSexType(info.getString("sex"));		
							MyCache.setNickname(info.getString("nickname"));						
							JSONObject wyInfo = info.getJSONObject("wy_info");
							// An empty wyUserId in wy_info means no room is bound, and the cached
							// room fields keep their earlier values.
							if (TextUtils.isEmpty(wyInfo.getString("wyUserId"))) {
								MyCache.setBindState(false);					//未绑定房间
							}else {
								MyCache.setBindState(true);						//已绑定房间
								
								MyCache.setPUserId(wyInfo.getString("wyUserId"));
								MyCache.setRegionName(wyInfo.getString("wyRegionName"));
								MyCache.setRegionId(wyInfo.getString("wyRegionId"));
								MyCache.setBuildingName(wyInfo.getString("wy_BuildingName"));
								MyCache.setBuildingId(wyInfo.getString("wy_BuildingID"));
								MyCache.setFloorName(wyInfo.getString("wy_FloorName"));
								MyCache.setFloorId(wyInfo.getString("wy_FloorId"));
								MyCache.setRoom(wyInfo.getString("wy_House"));
							}
							// Must come after setUserId, because getBindInfo reads the user id
							// from MyCache.
							getBindInfo();
							// The chat login uses the hxAccount username and the md5 of the md5 of
							// the password; its result is only logged and does not hold up
							// finishing.
							EMClient.getInstance().login(info.getJSONObject("hxAccount").getString("username"),EncryptUtils.md5(EncryptUtils.md5(password)), new EMCallBack() {
								
								public void onSuccess() {
									Logger.e("login success");
								}
								
								public void onProgress(int progress, String status) {
									
								}
								
								public void onError(int code, String error) {
									
									Logger.e("login fail=" + error);
								}
							});
							((LoginActivity)activity).closeKeyboard();
							((Activity)activity).finish();
						}
						// Runs for every code inside a ret 200 reply, so the server's message is
						// shown both after a successful login and after a rejected one.
						ToastUtils.showMessage(data.getString("message"));
					}
				} catch (Exception e) {
					
					// A JSON key missing from the reply lands here, leaving the cache partly
					// written and no message shown.
					Logger.e("login", "error="+e);
				}
			}

				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// A transport or HTTP failure shows the generic login_fail message.
					ToastUtils.showMessage(activity.getString(R.string.login_fail));
				}
			});
	    }
    /**
     * Fetches the member record for the user id stored in MyCache, so it must be called after that
     * id is set.
     */
    public static void getBindInfo(){
    	HashMap<String, String> params;
	    params = new HashMap<>();
		params.put("service", "App.getMemberInfo");
		params.put("openId", MyCache.getUserId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://member-api.example/v1_1/", HttpSort.sort(params,"YOUR_API_SECRET"),new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json;
					JSONObject data;

					try {
						json=new String(responseBody,"UTF-8");
						JSONObject jsonObject=new JSONObject(json);
						Logger.i("App.doBind","App.doBind="+jsonObject.toString());
				    	if(jsonObject.getInt("ret") ==200){
				    		data = jsonObject.getJSONObject("data");
							if (data.getInt("code")==0) {
								// Takes only the first element of the info array and parses it
								// into MemberInfo.
								MemberInfo info=GsonUtils.parseJson(data.getJSONArray("info").getString(0),MemberInfo.class);
								MyCache.setGroupSid(info.getGroupsid());
								MyCache.setMemberSid(info.getMembersid());
								MyCache.setGroupName(info.getGroup_name());
							}
							ToastUtils.showMessage(data.getString("message"));
						}else if (jsonObject.getInt("ret") ==401) {
							Login.logOff();			
						}
					} catch (Exception e) {
						Logger.e("updateNickname error=" + e);
					}
				}


				// Failures are ignored, so the group fields keep whatever values MyCache held
				// before.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {

				}
			});
	    
	}
	
}
