/*
 * Shows one meeting-room reservation. The reservation id from the starting Intent's "id" extra is
 * posted to the server, and the first record of the reply fills the text fields. The detail button
 * opens FeeActivity and passes a title extra. Errors while building the request or reading the
 * reply are only logged, so the fields keep whatever they held before.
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

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class MeetingViewActivity extends BaseActivity{

    private TextView tvApplication;
    private TextView tvStatus;
    private TextView tvTime;
    private Button btnDetail;

    /**
     * The fields below are filled from the reservation reply; tvService gets the labels decoded
     * from the service codes.
     */
    private TextView tvService;
    private TextView tvApproval;
    private TextView tvFee;
    private TextView tvDate;
    private TextView tvApplicationTitle;
    private TextView tvContent;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_meeting_view);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.server_list_room_reserve));

        tvTime = (TextView) findViewById(R.id.tvTime);
        tvApplication = (TextView) findViewById(R.id.tvApplication);
        tvApplicationTitle = (TextView) findViewById(R.id.tvApplicationTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvService = (TextView) findViewById(R.id.tvService);
        tvApproval = (TextView) findViewById(R.id.tvApproval);
        tvFee = (TextView) findViewById(R.id.tvFee);
        tvDate = (TextView) findViewById(R.id.tvDate);
        btnDetail = (Button) findViewById(R.id.btnDetail);
    }

    @Override
    public void initListeners() {
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(context,FeeActivity.class);
                intent.putExtra("title",getString(R.string.check_fee));
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // The header label is set before the request starts, so it shows even if no reply arrives.
        tvApplicationTitle.setText(getString(R.string.meeting_room));

        getData();
    }

    private void getData() {
        // A form POST with three fields: method names the server operation, param carries a JSON
        // object as a string, and time_stamp comes from TimeUtils.
        Request<String> request = NoHttp.createStringRequest("http://meeting.example:8080/api/Interface/Server", RequestMethod.POST);
        RequestQueue requestQueue = NoHttp.newRequestQueue();
        try {
            JSONObject jsonObject = new JSONObject();
            // If the Intent has no "id" extra, the value is null, and org.json's put drops the key
            // instead of storing it.
            jsonObject.put("RoomReserveId", getIntent().getStringExtra("id"));

            request.add("method", "RoomReserveView");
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
                    String str = new String(response.getByteArray(), "UTF-8");
                    JSONObject jsonObject = new JSONObject(str);
                    // Only code 0 fills the views; any other code leaves them unchanged and shows
                    // no message.
                    if (jsonObject.getInt("code") == 0) {
                        // Server times come as "yyyy/MM/dd HH:mm:ss" and are shown as "MM-dd
                        // HH:mm", so the year and seconds are dropped.
                        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        SimpleDateFormat displayFormat = new SimpleDateFormat("MM-dd HH:mm");

                        // Only the first element of data is used; an empty array throws here, and
                        // the catch leaves every view unchanged.
                        JSONObject reserve = jsonObject.getJSONArray("data").getJSONObject(0);
                        tvTime.setText(displayFormat.format(serverFormat.parse(reserve.getString("STARTDATE"))));
                        tvApplication.setText(reserve.getString("ROOMNAME"));
                        tvContent.setText(reserve.getString("MEETINGCONTENT"));
                        tvApproval.setText(reserve.getString("APPROVASTATUS"));
                        // tvDate shows the end time in the same short form that tvTime uses for
                        // the start.
                        tvDate.setText(displayFormat.format(serverFormat.parse(reserve.getString("ENDDATE"))));
                        tvFee.setText(reserve.getString("COSTSTATUS"));
                        tvStatus.setText(reserve.getString("METTINGSTATUS"));

                        // The code string is read one character at a time: the first character
                        // picks a label, each followed by a space, and that character plus the
                        // next one are then dropped. For example, "1,3" gives the security label
                        // and then the accommodation label. A character other than 1, 2 or 3 adds
                        // nothing.
                        String service = reserve.getString("METTINGSERVER");
                        String serviceString = "";
                        while(service.length()>0){
                            switch (service.substring(0,1)){
                                case "1":
                                    serviceString+=getString(R.string.meeting_security)+" ";
                                    break;
                                case "2":
                                    serviceString+=getString(R.string.meeting_service)+" ";
                                    break;
                                case "3":
                                    serviceString+=getString(R.string.meeting_accommodation)+" ";
                                    break;
                            }

                            // Two characters are cut at a time, and a remainder of two or fewer
                            // characters ends the loop. So "12" yields only the label for 1, and
                            // "1,3" goes to "3", which is read and then cleared.
                            if(service.length()>2){
                                service = service.substring(2,service.length());
                            }else {
                                service = "";
                            }
                        }
                        tvService.setText(serviceString);
                    }
                } catch (Exception e) {
                    // A missing key or an unparsable date jumps here. Views set before the failing
                    // step keep their new text; later ones are not set.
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
