/*
 * Lets the signed-in user change their password. The title-bar button validates the three fields,
 * then setPwd posts the user id to the User.setPwd service together with the old and new
 * passwords, each passed through EncryptUtils.md5. A ret of 200 shows the server's message and
 * closes the screen only when the inner code is 0, while a ret of 401 calls Login.logOff.
 */
package com.valdemex.fangka.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.EncryptUtils;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

	private EditText etOldPassword, etNewPassword, etAgain;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_change_password);
	}

	@Override
	public void initViews() {
		initTitle(getString(R.string.change_password),
				getString(R.string.submit));

		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etAgain = (EditText) findViewById(R.id.etAgain);
	}

	@Override
	public void initListeners() {
		// Submitting is triggered by the title-bar button, labelled with the submit string passed
		// to initTitle above.
		tvTitleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks stop at the first problem, in this order: empty old password, empty new
				// password, empty confirmation, then mismatch. These four are the only checks made
				// before sending.
				if (TextUtils.isEmpty(etOldPassword.getText().toString()))
					ToastUtils.showMessage(getString(R.string.please_input_old_password));
				else if (TextUtils.isEmpty(etNewPassword.getText().toString()))
					ToastUtils.showMessage(getString(R.string.please_input_new_password));
				else if (TextUtils.isEmpty(etAgain.getText().toString()))
					ToastUtils.showMessage(getString(R.string.please_input_new_password_again));
				else if (!etNewPassword.getText().toString().equals(etAgain.getText().toString()))
					ToastUtils.showMessage(getString(R.string.password_not_same));
				else{
					setPwd();
				}
			}
		});
	}

	@Override
	public void initData() {

	}

	private void setPwd() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The service name travels as an ordinary parameter alongside the credentials, and
		// HttpSort.sort turns the whole map into the posted parameters.
		map.put("service", "User.setPwd");
		map.put("userId", MyCache.getUserId());
		// The typed passwords go into the request only through EncryptUtils.md5.
		map.put("oldPwd", EncryptUtils.md5(etOldPassword.getText().toString()));
		map.put("newPwd", EncryptUtils.md5(etNewPassword.getText().toString()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.example/v1_1/", HttpSort.sort(map),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = new String(responseBody, "UTF-8");
							JSONObject json = new JSONObject(result);
							Logger.i("setPwd", "setPwd=  " + json.toString());
							// ret is the outer status. With 200, the inner data message is always
							// shown and the screen closes only when its code is 0; 401 logs the
							// user off, and any other value is ignored.
							if (json.getInt("ret") == 200) {
								JSONObject jsonInfo = json.getJSONObject("data");
								ToastUtils.showMessage(jsonInfo.getString("message"));
								if (jsonInfo.getInt("code") == 0) {
									finish();
								}
							} else if (json.getInt("ret") == 401) {
								Login.logOff();
							}
						} catch (Exception e) {
							Logger.e("setPwd error");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Any HTTP or network failure shows the generic submit-failure message,
						// with no detail from the server.
						ToastUtils.showMessage(getString(R.string.submit_fail));
					}
				});
	}

}
