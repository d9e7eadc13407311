/*
 * Shows one goods-borrow record read-only. initData sets two field titles, then getData posts the
 * record id from the launching intent's "id" extra to the server's GoodsBorrowView method. When
 * the response has code 0, the first element of the data array fills five text views. Any other
 * code, a network failure or a parse error leaves those views as the layout set them, and errors
 * are only logged.
 */
package com.valdemex.fangka.activity;

import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.TimeUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONObject;

public class BorrowViewActivity extends BaseActivity {

	private TextView tvApplication, tvContent, tvApproval, tvTime, tvDate, tvApplicationTitle, tvDateTitle;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_borrow_view);
	}

	@Override
	public void initViews() {
		initTitle(getString(R.string.server_list_goods_borrow));
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvApplication = (TextView) findViewById(R.id.tvApplication);
		tvApplicationTitle = (TextView) findViewById(R.id.tvApplicationTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvApproval = (TextView) findViewById(R.id.tvApproval);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvDateTitle = (TextView) findViewById(R.id.tvDateTitle);
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void initData() {
		tvApplicationTitle.setText(getString(R.string.view_borrow_person));
		tvDateTitle.setText(getString(R.string.view_borrow_date));
		getData();
	}

	private void getData() {
		Request<String> request = NoHttp.createStringRequest("http://eam.example:8080/api/Interface/Server", RequestMethod.POST);
		RequestQueue requestQueue = NoHttp.newRequestQueue();
		try {
			JSONObject object = new JSONObject();
			// If the intent carries no id extra, JSONObject.put with a null value leaves the key
			// out of the payload.
			object.put("GoodsBorrowId", getIntent().getStringExtra("id"));
			request.add("method", "GoodsBorrowView");
			request.add("param", object.toString());
			request.add("time_stamp", TimeUtils.getPropertyTime());
		} catch (Exception e) {
			Logger.e("getData error=" + e);
		}
		requestQueue.add(0, request, new OnResponseListener<String>() {
			@Override
			public void onStart(int what) {
			}

			@Override
			public void onSucceed(int what, Response<String> response) {
				try {
					String result = new String(response.getByteArray(), "UTF-8");
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 0) {
						// Only the first record of the array is read, using upper-case keys. A
						// missing key throws, is logged, and leaves the views after it unfilled.
						JSONObject jsonData = json.getJSONArray("data").getJSONObject(0);
						tvTime.setText(jsonData.getString("BORROWDATE"));
						tvApplication.setText(jsonData.getString("BORROWPERSON"));
						tvContent.setText(jsonData.getString("BORROWGOODS"));
						tvApproval.setText(jsonData.getString("APPROVASTATUS"));
						tvDate.setText(jsonData.getString("RETURNDATE"));
					}
				} catch (Exception e) {
					Logger.e("getData error=" + e);
				}
			}

			@Override
			public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
			}

			@Override
			public void onFinish(int what) {
			}
		});
	}
}
