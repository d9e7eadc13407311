/*
 * Shows the details of one flower lease, fetched from the server by the id passed in the intent
 * extra "id". initData sets a fixed heading and calls getData, whose response handler fills the
 * three groups of text views from the first returned record. The detail button opens FeeActivity
 * with a fee title and passes no lease id.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowerViewActivity extends BaseActivity {
    private Button btnDetail;
    // 第一个布局
    private TextView tvTime, tvApplication;
    // 第二个布局
    private TextView tvApplicationTitle, tvStartTime, tvEndTime, tvContent;
    // 第三个布局
    private TextView tvApproval, tvFee;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_flower_view);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.server_list_flower_lease));
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvApplication = (TextView) findViewById(R.id.tvApplication);
        tvApplicationTitle = (TextView) findViewById(R.id.tvApplicationTitle);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvApproval = (TextView) findViewById(R.id.tvApproval);
        tvFee = (TextView) findViewById(R.id.tvFee);
        btnDetail = (Button) findViewById(R.id.btnDetail);
    }

    @Override
    public void initListeners() {
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, FeeActivity.class);
                intent.putExtra("title", getString(R.string.check_fee));
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        tvApplicationTitle.setText(getString(R.string.view_application_room));
        getData();
    }

    private void getData() {
        Request<String> request = NoHttp.createStringRequest("http://server.example:8080/api/Interface/Server", RequestMethod.POST);
        final RequestQueue requestQueue = NoHttp.newRequestQueue();
        try {
            JSONObject jsonObject = new JSONObject();
            // The lease id comes straight from the intent; if the extra is absent, org.json's put
            // with a null value leaves the key out of the payload.
            jsonObject.put("FlowerLeaseId", getIntent().getStringExtra("id"));
            request.add("method", "FlowerLeaseView");
            request.add("param", jsonObject.toString());
            request.add("time_stamp", TimeUtils.getPropertyTime());
        } catch (Exception e) {
            Logger.e("getBuild error=" + e);
        }
        requestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    String data = new String(response.getByteArray(), "UTF-8");
                    JSONObject jsonObject = new JSONObject(data);
                    // Only the first element of data is read. The views are filled when code is 0
                    // and stay blank otherwise.
                    if (jsonObject.getInt("code") == 0) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        JSONObject object = array.getJSONObject(0);
                        tvTime.setText(object.getString("APPLYDATE"));
                        // Only the fourth "/"-separated part of the room name is shown; for
                        // example, "A/B/C/101" gives "101". With fewer than four parts this
                        // throws, the remaining fields stay unset, and the error is logged.
                        tvApplication.setText(object.getString("ROOMNAME").split("/")[3]);
                        tvStartTime.setText(object.getString("STARTDATE"));
                        tvEndTime.setText(object.getString("ENDDATE"));
                        tvContent.setText(object.getString("FLOWERNAME"));
                        tvApproval.setText(object.getString("APPROVASTATUS"));
                        tvFee.setText(object.getString("COSTSTATUS"));
                    }

                } catch (Exception e) {
                    Logger.e("RenovationView error=" + e);
                }
            }

            // A network failure leaves the views blank and shows no message.
            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

            }

            @Override
            public void onFinish(int what) {
                // Stops the per-request queue once the call ends, whatever the outcome.
                requestQueue.stop();
            }
        });

    }
}
