/*
 * Shows one event's name, text, cover image and up to four applicant avatars, and lets the user
 * sign up for it. initData creates the shared applicant list and starts the info request, whose
 * callback fills that list and the views found in initViews. The views must therefore be bound and
 * the list created before a response arrives. The avatar row and the more link show only as many
 * slots as there are applicants, and the rest of the list is handed to
 * ActivitiesDetailListActivity. Joining posts an enrolment, then clears the list and fetches the
 * info again so the row reflects the new applicant.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemActivityApplicant;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动详情页
 */
public class ActivitiesDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout rlJoin;
    private TextView tvActivityName;
    private TextView tvContent;
    private ImageView ivCoverPhoto;
    private ImageView ivHeadOne;
    private ImageView ivHeadTwo;
    private ImageView ivHeadThree;
    private ImageView ivHeadFour;
    private TextView tvMore;

    /**
     * Cover image options: cached in memory and on disk, decoded as RGB_565 (two bytes per pixel
     * instead of four, no alpha), and the same loading drawable is shown while loading, on error
     * and for an empty URI.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading) // 设置图片在下载期间显示的图片
            .showImageOnFail(R.drawable.icon_loading) // 设置图片加载/解码过程中错误时候显示的图片
            .showImageForEmptyUri(R.drawable.icon_loading)// 设置图片Uri为空或是错误的时候显示的图片
            .build();

    /**
     * Avatar options: the same caching and decoding as the cover, a default head image for all
     * three placeholder cases, and RoundedBitmapDisplayer with a 90 pixel corner radius so the
     * heads are drawn rounded.
     */
    DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_user_head_default)
            .showImageOnFail(R.drawable.icon_user_head_default)
            .showImageForEmptyUri(R.drawable.icon_user_head_default)
            .displayer(new RoundedBitmapDisplayer(90))
            .build();

    /**
     * Applicants of this event in server order; the first four fill the avatar row and any from
     * index 4 onward go to the more page. getActivitiesInfo only appends to it, so it has to be
     * cleared before a refetch.
     */
    private List<ItemActivityApplicant> list;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_activities_detail);
    }

    @Override
    public void initViews() {
        initTitle("");
        rlJoin = (RelativeLayout) findViewById(R.id.rlJoin);
        tvActivityName = (TextView) findViewById(R.id.tvActivityName);
        ivCoverPhoto = (ImageView) findViewById(R.id.ivCoverPhoto);
        tvContent = (TextView) findViewById(R.id.tvContent);
        ivHeadOne = (ImageView) findViewById(R.id.ivHeadOne);
        ivHeadTwo = (ImageView) findViewById(R.id.ivHeadTwo);
        ivHeadThree = (ImageView) findViewById(R.id.ivHeadThree);
        ivHeadFour = (ImageView) findViewById(R.id.ivHeadFour);
        tvMore = (TextView) findViewById(R.id.tvMore);
    }

    @Override
    public void initListeners() {
        tvMore.setOnClickListener(this);
        rlJoin.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Must exist before the request below returns, because its callback appends to it.
        list = new ArrayList<ItemActivityApplicant>();
        getActivitiesInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMore:
                List<ItemActivityApplicant> tempList = new ArrayList<ItemActivityApplicant>();
                // Copies every entry from index 4 onward, the ones with no avatar slot. With 6
                // applicants, size-4 is 2, so i runs 0 and 1 and list[4] and list[5] are copied.
                // With 4 or fewer the loop does nothing, and the link is only made visible when
                // there are more than 4.
                for (int i = 0; i < list.size()-4; i++) {
                    tempList.add(list.get(i + 4));
                }
                Intent intent = new Intent();
                // ArrayList implements Serializable, so the cast holds for the list itself;
                // ActivitiesDetailListActivity reads it back under the same "list" key.
                intent.putExtra("list", (Serializable) tempList);
                intent.setClass(context, ActivitiesDetailListActivity.class);
                startActivity(intent);
                break;
            case R.id.rlJoin:
                // Enrolment sends the cached user id, so a user who is not logged in is sent to
                // the login screen instead.
                if (MyCache.getLoginState()) {
                    enrollActivities();
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * 获取活动信息
     */
    public void getActivitiesInfo() {
        // The event id comes from the launching Intent's activityId extra; userId is added only
        // when one is cached, so the page can still load without a login.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "beseness.getActivitiesInfo");
        hashMap.put("activityId", getIntent().getStringExtra("activityId"));
        if (MyCache.getUserId() != null){
            hashMap.put("userId", MyCache.getUserId());
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://service-api.example/v1_1/", HttpSort.sort(hashMap),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String returns = new String(responseBody, "UTF-8");
                            JSONObject value = new JSONObject(returns);
                            Logger.i("getActivitiesInfo", "getActivitiesInfo=" + value.toString());
                            // Two levels of status: ret 200 means the call reached the service and
                            // data.code 0 means it succeeded, while ret 401 logs the user off. Any
                            // other value is dropped without feedback.
                            if (value.getInt("ret") == 200) {
                                JSONObject data = value.getJSONObject("data");
                                if (data.getInt("code") == 0) {
                                    JSONObject info = data.getJSONObject("info");
                                    tvContent.setText(info.getString("content"));
                                    tvActivityName.setText(info.getString("activityName"));
                                    ImageLoader.getInstance().displayImage(info.getString("coverPhoto"), ivCoverPhoto, options);
                                    // Each applicant needs createTime, nickName and pic. A missing
                                    // key throws JSONException, which ends the loop and is only
                                    // logged by the catch below, so entries added before it stay
                                    // in the list.
                                    JSONArray array = info.getJSONArray("list");
                                    int arraySize = array.length();
                                    for (int i = 0; i < arraySize; i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        ItemActivityApplicant item = new ItemActivityApplicant();
                                        item.setCreateTime(object.getString("createTime"));
                                        item.setNickName(object.getString("nickName"));
                                        item.setPic(object.getString("pic"));
                                        list.add(item);
                                    }
                                    // Each nested check reveals one more slot, so n applicants
                                    // show min(n, 4) heads and the more link appears only when n >
                                    // 4. For example, 3 applicants show heads one to three and
                                    // leave the fourth head and the link untouched.
                                    int listSize = list.size();
                                    if (listSize > 0) {
                                        ivHeadOne.setVisibility(View.VISIBLE);
                                        ImageLoader.getInstance().displayImage(list.get(0).getPic(), ivHeadOne, headOptions);
                                        if (listSize > 1) {
                                            ivHeadTwo.setVisibility(View.VISIBLE);
                                            ImageLoader.getInstance().displayImage(list.get(1).getPic(), ivHeadTwo, headOptions);
                                            if (listSize > 2) {
                                                ivHeadThree.setVisibility(View.VISIBLE);
                                                ImageLoader.getInstance().displayImage(list.get(2).getPic(), ivHeadThree, headOptions);
                                                if (listSize > 3) {
                                                    ivHeadFour.setVisibility(View.VISIBLE);
                                                    ImageLoader.getInstance().displayImage(list.get(3).getPic(), ivHeadFour, headOptions);
                                                    if (listSize > 4) {
                                                        tvMore.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (value.getInt("ret") == 401) {
                                Login.logOff();
                            }
                        } catch (Exception e) {
                            // Malformed JSON and missing keys end up here alike; nothing is shown
                            // to the user.
                            Logger.e("getActivitiesInfo error=" + e);
                        }
                    }

                    // Network or HTTP errors are ignored, so the page keeps its placeholders.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                    }
                });
    }

    /**
     * 活动报名
     */
    private void enrollActivities() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "beseness.enrollActivities");
        hashMap.put("activityId", getIntent().getStringExtra("activityId"));
        // Put unconditionally because the only caller, onClick, checks the login state first.
        hashMap.put("userId", MyCache.getUserId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://service-api.example/v1_1/", HttpSort.sort(hashMap),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String returns = new String(responseBody, "UTF-8");
                            JSONObject value = new JSONObject(returns);
                            Logger.i("enrollActivities", "enrollActivities=" + value.toString());
                            if (value.getInt("ret") == 200) {
                                JSONObject data = value.getJSONObject("data");
                                if (data.getInt("code") == 0) {
                                    // getActivitiesInfo appends, so the list is emptied first to
                                    // avoid listing each applicant twice after the refetch.
                                    list.clear();
                                    getActivitiesInfo();
                                }
                                // The server's message is toasted for every ret 200 response,
                                // whether the enrolment succeeded or not.
                                ToastUtils.showMessage(data.getString("message"));
                            } else if (value.getInt("ret") == 401) {
                                Login.logOff();
                            }
                        } catch (Exception e) {
                            Logger.e("enrollActivities error=" + e);
                        }
                    }

                    // Failures are ignored; the user gets no toast.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                    }
                });
    }
}
