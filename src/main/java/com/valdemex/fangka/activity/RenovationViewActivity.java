/*
 * Shows one renovation application, fetched from the property service by the "id" extra of the
 * launching intent. initData sets the heading and calls getData. getData posts the method name, a
 * JSON param holding the id and a timestamp. When the reply's "code" is 0, it fills the text views
 * from the first element of the "data" array. Other outcomes leave the views as the layout set
 * them.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看入室申请
 */
public class RenovationViewActivity extends BaseActivity {
    /**
     * Filled only in onSucceed, each from the matching upper-case key of the reply.
     */
    private TextView tvApplication, tvCompany, tvCharge, tvApproval, tvCheck, tvCheckOpinion, tvPerson, tvDate,tvTime, tvApplicationTitle, tvContent;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_renovation_view);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.server_list_renovation));

        tvTime = (TextView) findViewById(R.id.tvTime);
        tvApplication = (TextView) findViewById(R.id.tvApplication);
        tvApplicationTitle = (TextView) findViewById(R.id.tvApplicationTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvCharge = (TextView) findViewById(R.id.tvCharge);
        tvApproval = (TextView) findViewById(R.id.tvApproval);
        tvCheck = (TextView) findViewById(R.id.tvCheck);
        tvCheckOpinion = (TextView) findViewById(R.id.tvCheckOpinion);
        tvPerson = (TextView) findViewById(R.id.tvPerson);
        tvDate = (TextView) findViewById(R.id.tvDate);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        tvApplicationTitle.setText(getString(R.string.view_application_room));
        getData();
    }

    private void getData() {
        // A new request and a new queue are built on each call to getData.
        Request<String> request = NoHttp.createStringRequest("http://property-api.example:8080/api/Interface/Server", RequestMethod.POST);
        RequestQueue requestQueue = NoHttp.newRequestQueue();
        try {
            JSONObject params = new JSONObject();
            // If the intent has no "id" extra, org.json's put with a null value stores nothing,
            // and the param is sent as "{}".
            params.put("RenovationId", getIntent().getStringExtra("id"));

            request.add("method", "RenovationView");
            request.add("param", params.toString());
            // Every request carries the timestamp from TimeUtils.getPropertyTime under
            // "time_stamp".
            request.add("time_stamp", TimeUtils.getPropertyTime());
        } catch (Exception e) {
            Logger.e("getBuild error=" + e);
        }
        // The start, failure and finish callbacks are empty, so a network error leaves the screen
        // unchanged and tells the user nothing.
        requestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    String returns = new String(response.getByteArray(), "UTF-8");
                    JSONObject object = new JSONObject(returns);
                    // Only the first array element is read; an empty array throws and is caught. A
                    // missing key stops filling at that point, so views already set keep their
                    // text and the rest stay as they were.
                    if (object.getInt("code") == 0) {
                        JSONArray array = object.getJSONArray("data");
                        JSONObject data = array.getJSONObject(0);
                        tvTime.setText(data.getString("APPLYDATE"));
                        tvApplication.setText(data.getString("APPLYHOUSE"));
                        tvContent.setText(data.getString("RENOVATIONCONTENT"));
                        tvCompany.setText(data.getString("RENOVATIONCOMPANY"));
                        tvCharge.setText(data.getString("PERSONINCHANGE"));
                        tvApproval.setText(data.getString("APPROVALSTATUS"));
                        tvCheck.setText(data.getString("CHECKED"));
                        tvCheckOpinion.setText(data.getString("CHECKOPINION"));
                        tvPerson.setText(data.getString("CHECKPERSON"));
                        tvDate.setText(data.getString("CHECKDATE"));
                    }
                } catch (Exception e) {
                    Logger.e("RenovationView error=" + e);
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
