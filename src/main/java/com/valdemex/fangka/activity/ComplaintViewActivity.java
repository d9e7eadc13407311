/*
 * Shows the details of one complaint. initData calls getData, which posts the id from the
 * launching intent's "id" extra to the server. A reply with code 0 fills the type and content text
 * and up to three image slots from the first element of "data". The three image paths are kept in
 * fields so that onClick can open PhotoViewActivity with the tapped image under "picPath". A slot
 * with an empty path is hidden, and taps on it do nothing.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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

/**
 * 投诉看详情
 */
public class ComplaintViewActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvContent, tvType;
    private ImageView ivUploadOne, ivUploadTwo, ivUploadThree;
    /**
     * These stay null until a successful reply sets them, so taps made before then are ignored by
     * the emptiness checks in onClick.
     */
    private String pathOne, pathTwo, pathThree;
    /**
     * Caches images in memory and on disk, and decodes them as RGB_565 (two bytes per pixel, no
     * alpha) to save memory. The same placeholder is shown while loading, on failure and for an
     * empty URI.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_view_photo)
            .showImageOnFail(R.drawable.icon_view_photo)
            .showImageForEmptyUri(R.drawable.icon_view_photo) //这里需要设置一个空图像代替
            .build();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_complaint_view);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.server_list_complaint));

        tvContent = (TextView) findViewById(R.id.tvContent);
        tvType = (TextView) findViewById(R.id.tvType);

        ivUploadOne = (ImageView) findViewById(R.id.ivUploadOne);
        ivUploadTwo = (ImageView) findViewById(R.id.ivUploadTwo);
        ivUploadThree = (ImageView) findViewById(R.id.ivUploadThree);
    }

    @Override
    public void initListeners() {

        ivUploadOne.setOnClickListener(this);
        ivUploadTwo.setOnClickListener(this);
        ivUploadThree.setOnClickListener(this);
    }

    @Override
    public void initData() {

        getData();
    }

    @Override
    public void onClick(View v) {

        // One intent serves all three cases; it is only filled and started when the tapped slot
        // has a path.
        Intent intent = new Intent();

        switch (v.getId()) {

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
            default:
                break;
        }
    }

    private void getData() {

        // The server chooses the operation from the "method" field, here ComplaintView, and reads
        // its arguments from the JSON string in "param".
        Request<String> request = NoHttp.createStringRequest("http://service.park.example:8080/api/Interface/Server", RequestMethod.POST);

        RequestQueue requestQueue = NoHttp.newRequestQueue();

        try {

            JSONObject jsonParam = new JSONObject();

            jsonParam.put("ComplaintId", getIntent().getStringExtra("id"));

            request.add("method", "ComplaintView");
            request.add("param", jsonParam.toString());
            request.add("time_stamp", TimeUtils.getPropertyTime());

        } catch (Exception e) {

            Logger.e("getData error=" + e);
        }

        // Each call gets a fresh queue; the 0 passed here is the "what" value handed back to each
        // listener callback.
        requestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                try {

                    // Decodes the raw response bytes as UTF-8 before parsing them as JSON.
                    String returns = new String(response.getByteArray(), "UTF-8");
                    JSONObject jsonObject = new JSONObject(returns);

                    // Any other code leaves the text views and images untouched.
                    if (jsonObject.getInt("code") == 0) {

                        // Only the first record is shown; an empty array throws here and ends up
                        // in the catch below.
                        JSONObject jo = jsonObject.getJSONArray("data").getJSONObject(0);

                        tvType.setText(jo.getString("COMPLAINTTYPE"));
                        tvContent.setText(jo.getString("COMPLAINTCONTENT"));

                        pathOne = jo.getString("IMAGE1");
                        pathTwo = jo.getString("IMAGE2");
                        pathThree = jo.getString("IMAGE3");

                        // An empty path hides its view; with IMAGE1 empty and the others set, the
                        // first slot disappears while the rest load.
                        if (!TextUtils.isEmpty(pathOne)) {

                            ImageLoader.getInstance().displayImage(pathOne, ivUploadOne, options);
                        } else {

                            // INVISIBLE rather than GONE keeps the slot's space, so the other
                            // images do not shift.
                            ivUploadOne.setVisibility(View.INVISIBLE);
                        }

                        if (!TextUtils.isEmpty(pathTwo)) {

                            ImageLoader.getInstance().displayImage(pathTwo, ivUploadTwo, options);
                        } else {

                            ivUploadTwo.setVisibility(View.INVISIBLE);
                        }

                        if (!TextUtils.isEmpty(pathThree)) {

                            ImageLoader.getInstance().displayImage(pathThree, ivUploadThree, options);
                        } else {

                            ivUploadThree.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {

                    // Any missing key or malformed reply ends up here, and whatever was set before
                    // the failure stays on screen.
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
