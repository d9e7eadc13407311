/*
 * Shows a service detail screen titled with the launching type followed by "详情". launch puts the
 * type and id extras that initViews and getData read later. getData posts a "Repair.repairDetail"
 * call with the id and parses the nested detail_info string into ServerDetailBean. It then fills
 * the time, an optional position, the reasons, the processing status and a photo grid.
 */
package com.valdemex.fangka.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.PicAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ServerDetailBean;
import com.valdemex.fangka.utils.DensityUtil;
import com.valdemex.fangka.utils.GsonUtils;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.ToastUtils;
import com.valdemex.fangka.view.ItemOffsetDecoration;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 服务详情，标题随类型变化
 */
public class ServerDetailActivity extends BaseActivity {

    /**
     * Extra keys shared by launch and the reads in initViews and getData, so both sides stay in
     * step.
     */
    private static final String TYPE = "type", ID = "id";

    public static void launch(Context context, String type, String id) {
        context.startActivity(new Intent(context, ServerDetailActivity.class)
                .putExtra(TYPE, type).putExtra(ID, id));

    }

    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.flPart)
    FrameLayout flPart;
    @BindView(R.id.tvPart)
    TextView tvPart;
    @BindView(R.id.tvDesc)
    TextView tvDesc;
    @BindView(R.id.tvStatus)
    TextView tvStatus;
    @BindView(R.id.rvBase)
    RecyclerView rvBase;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_server_detail);
    }

    @Override
    public void initViews() {
        // The title joins the type extra with "详情"; for example, type "维修" gives "维修详情".
        initTitle(getIntent().getStringExtra(TYPE) + "详情");
        // The @BindView fields stay null until this bind runs, and getData depends on them.
        ButterKnife.bind(this);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        getData();
    }

    private void getData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "Repair.repairDetail");
        hashMap.put("repairId", getIntent().getStringExtra(ID));

        AsyncHttpClient client = new AsyncHttpClient();
        // The parameter map goes through HttpSort.sort together with a key, and the result is
        // posted as the request parameters.
        client.post("https://service.example/v1_1/", HttpSort.sort(hashMap, "YOUR_API_SECRET"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String returns = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(returns);
                    Logger.i("updateNickname", "updateNickname=" + object.toString());
                    // The outer ret decides the path: 200 reads data, 401 calls Login.logOff, and
                    // any other value is ignored.
                    if (object.getInt("ret") == 200) {
                        JSONObject detail = object.getJSONObject("data");
                        if (detail.getInt("code") == 0) {
                            ServerDetailBean detailBean = GsonUtils.parseJson(detail.getJSONObject("info").getString("detail_info"), ServerDetailBean.class);
                            tvTime.setText(detailBean.getTime());

                            // flPart starts hidden and is shown only when a position is present.
                            if (!TextUtils.isEmpty(detailBean.getPosition())) {
                                tvPart.setText(detailBean.getPosition());
                                flPart.setVisibility(View.VISIBLE);
                            }

                            tvDesc.setText(detailBean.getReasons());
                            tvStatus.setText("处理状态：" + detailBean.getRepair_info());

                            // Image URLs are gathered into a list and shown three per row through
                            // PicAdapter, with a 10dp offset between items.
                            if (detailBean.getImages().size() > 0) {
                                rvBase.setVisibility(View.VISIBLE);
                                List<String> picUrls = new ArrayList<>();
                                for (ServerDetailBean.ImagesBean imagesBean : detailBean.getImages()) {
                                    picUrls.add(imagesBean.getUrl());
                                }

                                rvBase.setLayoutManager(new GridLayoutManager(context, 3));
                                rvBase.setAdapter(new PicAdapter(context, picUrls));
                                rvBase.addItemDecoration(new ItemOffsetDecoration(DensityUtil.dip2px(10.0F)));
                            }
                        }
                        ToastUtils.showMessage(detail.getString("message"));
                    } else if (object.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("updateNickname error=" + e);
                }
            }

            // Network failures are ignored, so the screen stays blank with no message.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
