/*
 * Shows one repair request, looked up by the launching intent's "id" extra, and lets the user send
 * a satisfied or unsatisfied rating with feedback text. initData calls getData, which posts a
 * "RepairView" request and fills the text views, up to three photos and the completion section
 * from the first entry of the response's data array. getData stores the photo URLs in pathOne to
 * pathThree, and onClick reads them to open PhotoViewActivity. The title button sends the rating
 * held in satisfied, plus etFeedBack's text, through feedBack, but only once a radio button has
 * set satisfied away from -1.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.TimeUtils;
import com.valdemex.fangka.utils.ToastUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 维修申请
 */
public class RepairViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * tvTime and tvApplication are reused for the repair type (REPAIRTYPE) and the repair date
     * (REPAIRDATE), under the titles that initData sets on tvTimeTitle and tvApplicationTitle.
     */
    private TextView tvTime, tvTimeTitle, tvApplication, tvApplicationTitle, tvContent, tvAccepted, tvCheckOpinion, tvCostTime,
            tvPerson, tvDate, tvName, tvPhone;
    private ImageView ivUploadOne, ivUploadTwo, ivUploadThree;
    /**
     * Photo URLs from the detail response. They start empty, so a photo tapped before the response
     * arrives opens nothing; an empty value from the server also hides that image view.
     */
    String pathOne = "", pathTwo = "", pathThree = "";
    private RadioGroup rbGroup;
    private RadioButton rbOne, rbTwo;
    private EditText etFeedBack;
    /**
     * rlAccept is hidden when the detail has no ACCEPTORDERS value; llComplete is made visible
     * only once ACCEPTORDERSDATE is present.
     */
    private RelativeLayout rlAccept;
    private LinearLayout llComplete;

    /**
     * rbOne sets this to 1 and rbTwo to 0. Starting at -1 means submitting is refused until the
     * user picks one.
     */
    private int satisfied = -1; // 1-满意,0-不满意,-1-未选择

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_repair_view);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.server_list_repair), getString(R.string.submit));
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTimeTitle = (TextView) findViewById(R.id.tvTimeTitle);
        tvApplication = (TextView) findViewById(R.id.tvApplication);
        tvApplicationTitle = (TextView) findViewById(R.id.tvApplicationTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvAccepted = (TextView) findViewById(R.id.tvAccepted);
        tvCheckOpinion = (TextView) findViewById(R.id.tvCheckOpinion);
        tvCostTime = (TextView) findViewById(R.id.tvCostTime);
        tvCheckOpinion = (TextView) findViewById(R.id.tvCheckOpinion);
        tvPerson = (TextView) findViewById(R.id.tvPerson);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvCostTime = (TextView) findViewById(R.id.tvCostTime);

        rbGroup = (RadioGroup) findViewById(R.id.rbGroup);
        rbOne = (RadioButton) findViewById(R.id.rbOne);
        rbTwo = (RadioButton) findViewById(R.id.rbTwo);

        ivUploadOne = (ImageView) findViewById(R.id.ivUploadOne);
        ivUploadTwo = (ImageView) findViewById(R.id.ivUploadTwo);
        ivUploadThree = (ImageView) findViewById(R.id.ivUploadThree);

        llComplete = (LinearLayout) findViewById(R.id.llComplete);
        etFeedBack = (EditText) findViewById(R.id.etFeedBack);

        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        rlAccept = (RelativeLayout) findViewById(R.id.rlAccept);
    }

    @Override
    public void initListeners() {
        ivUploadOne.setOnClickListener(this);
        ivUploadTwo.setOnClickListener(this);
        ivUploadThree.setOnClickListener(this);
        tvTitleButton.setOnClickListener(this);

        // Any checked id other than rbOne, including rbTwo, sets satisfied to 0, so after the
        // first check it never goes back to -1.
        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.rbOne == checkedId) {
                    satisfied = 1;
                } else {
                    satisfied = 0;
                }
            }
        });
    }

    @Override
    public void initData() {
        // These labels are set here rather than in the layout, so the shared title views read as
        // repair area and repair time on this screen.
        tvTimeTitle.setText(getString(R.string.view_repair_area));
        tvApplicationTitle.setText(getString(R.string.view_repair_time));

        // getData writes to the fields bound in initViews, so it needs those views to be found
        // first.
        getData();
    }

    @Override
    public void onClick(View v) {

        // One Intent is built up front, but only the photo cases fill and start it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tvTitleButton:
                // feedBack runs once rbOne or rbTwo is checked. Otherwise a toast asks for a choice.
                if (satisfied == -1) {
                    ToastUtils.showMessage(getString(R.string.view_repair_please_select_satisfied));
                } else {
                    feedBack();
                }

                break;
            // Each photo case opens PhotoViewActivity with its URL under the "picPath" extra, and
            // a tap does nothing while that slot's path is empty.
            case R.id.ivUploadOne:
                if (!TextUtils.isEmpty(pathOne)) {
                    intent.setClass(context, PhotoViewActivity.class);
                    intent.putExtra("picPath", pathOne);
                    startActivity(intent);
                }

                break;
            case R.id.ivUploadTwo:
                if (!TextUtils.isEmpty(pathTwo)) {
                    intent.setClass(context, PhotoViewActivity.class);
                    intent.putExtra("picPath", pathTwo);
                    startActivity(intent);
                }
                break;
            case R.id.ivUploadThree:
                if (!TextUtils.isEmpty(pathThree)) {
                    intent.setClass(context, PhotoViewActivity.class);
                    intent.putExtra("picPath", pathThree);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 获取详情
     */
    private void getData() {
        // The request carries three fields: method "RepairView", param as a JSON string holding
        // RepairId, and time_stamp from TimeUtils.getPropertyTime.
        Request<String> request = NoHttp.createStringRequest("http://api.example:8080/api/Interface/Server", RequestMethod.POST);
        RequestQueue requestQueue = NoHttp.newRequestQueue();

        // If building the parameters throws, the error is only logged and the request is still
        // queued with whatever fields were added.
        try {//组拼请求信息
            JSONObject o = new JSONObject();
            o.put("RepairId", getIntent().getStringExtra("id"));
            request.add("method", "RepairView");
            request.add("param", o.toString());
            request.add("time_stamp", TimeUtils.getPropertyTime());
        } catch (Exception e) {
            Logger.e("getData error=" + e);
        }

        // A new queue is created on each call and the request goes in with what = 0; the listener
        // methods run the view updates directly.
        requestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    // The body is read as raw bytes and decoded as UTF-8 before JSON parsing.
                    String returns = new String(response.getByteArray(), "UTF-8");
                    JSONObject object = new JSONObject(returns);

                    // Only code 0 updates the screen; any other code leaves the layout's defaults
                    // with no message shown.
                    if (object.getInt("code") == 0) {
                        // Only the first element of the data array is read; an empty array throws
                        // into the catch below and nothing is filled.
                        JSONObject info = object.getJSONArray("data").getJSONObject(0);
                        tvTime.setText(info.getString("REPAIRTYPE"));
                        // REPAIRDATE is parsed with dateFormat and shown with viewFormat, so the
                        // time part is dropped and only year/month/day remain. If parsing fails,
                        // the exception skips every field below, including the photos and the
                        // completion section.
                        tvApplication.setText(viewFormat.format(dateFormat.parse(info.getString("REPAIRDATE"))));
                        tvContent.setText(info.getString("REPAIRCONTENT"));

                        // Empty image slots use INVISIBLE rather than GONE, so they keep their
                        // space and the other photos stay in place.
                        pathOne = info.getString("IMAGE1");
                        if (TextUtils.isEmpty(pathOne)) {
                            ivUploadOne.setVisibility(View.INVISIBLE);
                        } else {
                            ImageLoader.getInstance().displayImage(pathOne, ivUploadOne, options);
                        }

                        pathTwo = info.getString("IMAGE2");
                        if (TextUtils.isEmpty(pathTwo)) {
                            ivUploadTwo.setVisibility(View.INVISIBLE);
                        } else {
                            ImageLoader.getInstance().displayImage(pathTwo, ivUploadTwo, options);
                        }

                        pathThree = info.getString("IMAGE3");
                        if (TextUtils.isEmpty(pathThree)) {
                            ivUploadThree.setVisibility(View.INVISIBLE);
                        } else {
                            ImageLoader.getInstance().displayImage(pathThree, ivUploadThree, options);
                        }

                        //签收信息（领取前则不显示）
                        if (TextUtils.isEmpty(info.getString("ACCEPTORDERS"))) {
                            rlAccept.setVisibility(View.GONE);
                        }

                        //确定按钮状态
                        String date = info.getString("ACCEPTORDERSDATE");
                        if (TextUtils.isEmpty(date)) {
                            tvTitleButton.setVisibility(View.GONE);
                        } else {
                            llComplete.setVisibility(View.VISIBLE);
                            tvDate.setText(info.getString("COMPLETEDATE"));

                            /**完成信息*/
                            tvAccepted.setText(info.getString("ACCEPTORDERSDATE"));
                            tvPerson.setText(info.getString("ACCEPTORDERS"));
                            tvCheckOpinion.setText(info.getString("COMPLETIONSTATUTS"));
                            tvCostTime.setText(info.getString("REPAIRTAKES"));
                            etFeedBack.setText(info.getString("FEEDBACK"));
                        }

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

    /**
     * 客户反馈
     */
    private void feedBack() {
        // Same endpoint and request shape as getData, but with method "RepairFeedback".
        // SatisfiedDegree is sent as the string "1" or "0".
        Request<String> request = NoHttp.createStringRequest("http://api.example:8080/api/Interface/Server", RequestMethod.POST);
        RequestQueue requestQueue = NoHttp.newRequestQueue();

        try {//组拼请求信息
            JSONObject o = new JSONObject();
            o.put("RepairId", getIntent().getStringExtra("id"));
            o.put("SatisfiedDegree", String.valueOf(satisfied));
            o.put("Feedback", etFeedBack.getText().toString());
            request.add("method", "RepairFeedback");
            request.add("param", o.toString());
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
                    String returns = new String(response.getByteArray(), "UTF-8");
                    JSONObject object = new JSONObject(returns);

                    if (object.getInt("code") == 0) {

                    }
                    // The server's message is shown as a toast whatever code comes back, so
                    // success and rejection both reach the user through it.
                    ToastUtils.showMessage(object.getString("message"));
                } catch (Exception e) {
                    Logger.e("RenovationView error=" + e);
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                // A network failure shows the generic submit_fail text; getData, by contrast,
                // ignores its failures.
                ToastUtils.showMessage(getString(R.string.submit_fail));
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * dateFormat is the pattern REPAIRDATE is parsed with; viewFormat keeps only the date for
     * display.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
    private SimpleDateFormat viewFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Photos are cached in memory and on disk and decoded as RGB_565. The icon_view_photo drawable
     * stands in while loading, on failure and for an empty URI.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_view_photo)
            .showImageOnFail(R.drawable.icon_view_photo)
            .showImageForEmptyUri(R.drawable.icon_view_photo)
            .build();
}
