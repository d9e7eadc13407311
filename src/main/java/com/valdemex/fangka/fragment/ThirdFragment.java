/*
 * Shows a three-tab screen whose one ListView switches between park activities and moments posts;
 * the third tab only opens the party list screen. getActivities and getMessages post to the same
 * endpoint and parse the JSON into the two shared lists. After a successful parse, each one sets
 * curType and attaches its adapter. The refresh listener, item clicks and scroll paging all branch
 * on curType, so they act on whichever list was loaded last. Moments paging is driven by lastId:
 * the scroll listener reads it, getMessages clears it while a request is pending, and the response
 * sets or restores it.
 */
package com.valdemex.fangka.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.activity.ActivitiesDetailActivity;
import com.valdemex.fangka.activity.MomentsCommentActivity;
import com.valdemex.fangka.activity.PartyListActivity;
import com.valdemex.fangka.activity.ShareActivity;
import com.valdemex.fangka.adapter.ActivitiesAdapter;
import com.valdemex.fangka.adapter.MomentsAdapter;
import com.valdemex.fangka.common.BaseFragment;
import com.valdemex.fangka.entity.ItemActivities;
import com.valdemex.fangka.entity.ItemMoments;
import com.valdemex.fangka.entity.ItemThumb;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.TimeUtils;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the two content lists, their adapters and the paging cursor, and handles the share icon's
 * click and the result that comes back from the share screen.
 */
public class ThirdFragment extends BaseFragment implements View.OnClickListener {
    private ImageView ivShare;
    private ListView lvActivities;
    private TabLayout tbBase;
    private SwipeRefreshLayout srlList;
    private TextView tvTitle, tvContent;
    private List<ItemActivities> activitiesList;
    private ActivitiesAdapter activitiesAdapter;
    private List<ItemMoments> momentsList;
    private MomentsAdapter momentsAdapter;
    /**
     * Starts as ACTIVITIES to match the activities load that initData makes; after that it changes
     * only when a load succeeds.
     */
    private int curType = ACTIVITIES;
    /**
     * initViews makes exactly three tabs from this array, and onTabSelected maps positions 0 to 2
     * to the same order.
     */
    private String[] title = {"园区活动", "社区", "政策扶持"};
    private String lastId; // 下一页从此 id 之后取；请求中或没有更多时为 null

    /**
     * SHARE is a request code for startActivityForResult. ACTIVITIES and MOMENTS are values of
     * curType, so sharing the value 1 does no harm because they are read in different switches.
     */
    private static final int SHARE = 1;
    private static final int ACTIVITIES = 1;
    private static final int MOMENTS = 2;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_third, container, false);
        context = getActivity();
        super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public void initViews() {
        tvTitle = (TextView) fragmentView.findViewById(R.id.tvTitle);
        ivShare = (ImageView) fragmentView.findViewById(R.id.ivShare);
        lvActivities = (ListView) fragmentView.findViewById(R.id.lvActivities);
        tvContent = (TextView) fragmentView.findViewById(R.id.tvContent);
        tbBase = (TabLayout) fragmentView.findViewById(R.id.tbBase);
        srlList = (SwipeRefreshLayout) fragmentView.findViewById(R.id.srlList);
        // The first color is for unselected tab text and the second for the selected tab.
        tbBase.setTabTextColors(getResources().getColor(R.color.text_main_tab_gray), getResources().getColor(R.color.baseColor));
        for (int i = 0; i < 3; i++) {
            tbBase.addTab(tbBase.newTab().setText(title[i]));
        }
    }

    @Override
    public void initListeners() {
        ivShare.setOnClickListener(this);
        // The listener is added after the tabs exist, so the automatic selection of the first
        // added tab fires no callback. That is why initData calls getActivities directly.
        tbBase.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        // A full reload replaces the list. The share icon is shown only on the
                        // moments tab, because sharing returns to a moments reload.
                        getActivities(true);
                        ivShare.setVisibility(View.GONE);
                        break;
                    case 1:
                        getMessages(true);
                        ivShare.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        // Nothing is loaded here. The tab stays selected and the list keeps its
                        // previous content and curType, and because reselection is ignored,
                        // tapping this tab again does not reopen the screen.
                        startActivity(new Intent(context, PartyListActivity.class));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initData() {
        tvTitle.setText(getString(R.string.activities_news));
        // Both lists are made once and handed to their adapters. Later loads clear and fill these
        // same instances rather than replacing them.
        momentsList = new ArrayList<>();
        activitiesList = new ArrayList<>();
        activitiesAdapter = new ActivitiesAdapter(context, activitiesList);
        // The adapter calls comment(position) from a row's comment control. This opens the comment
        // screen with the extra "comment" set to 1, unlike a plain row tap, which leaves that
        // extra out.
        momentsAdapter = new MomentsAdapter(context, momentsList) {
            @Override
            protected void comment(int position) {
                Intent intent = new Intent();
                intent.setClass(context, MomentsCommentActivity.class);
                intent.putExtra("comment", 1);
                intent.putExtra("msgId", momentsList.get(position).getMsgId());
                // Collects the names of the users who gave thumbs, in list order; a post with no
                // thumbs sends an empty list.
                ArrayList<String> likeList = new ArrayList<>();
                for (int i = 0; i < momentsList.get(position).getThumbList().size(); i++) {
                    likeList.add(momentsList.get(position).getThumbList().get(i).getUserName());
                }
                intent.putExtra("likeList", likeList);
                context.startActivity(intent);
            }
        };
        // Pull-to-refresh reloads the list that is currently shown, always from the first page.
        srlList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // curType is only ever ACTIVITIES or MOMENTS, so one of the two branches always
                // runs.
                switch (curType) {
                    case ACTIVITIES:
                        getActivities(true);
                        break;
                    case MOMENTS:
                        getMessages(true);
                        break;
                }
            }
        });
        lvActivities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (curType) {
                    case ACTIVITIES:
                        Intent intent = new Intent();
                        intent.setClass(context, ActivitiesDetailActivity.class);
                        intent.putExtra("activityId", activitiesList.get(position).getActivityId());
                        context.startActivity(intent);
                        break;
                    case MOMENTS:
                        // Sends the post id and the liker names, but not the "comment" extra that
                        // the adapter's comment callback adds.
                        Intent commentIntent = new Intent();
                        commentIntent.putExtra("msgId", momentsList.get(position).getMsgId());
                        ArrayList<String> likeList = new ArrayList<>();
                        for (int i = 0; i < momentsList.get(position).getThumbList().size(); i++) {
                            likeList.add(momentsList.get(position).getThumbList().get(i).getUserName());
                        }
                        commentIntent.putExtra("likeList", likeList);
                        commentIntent.setClass(context, MomentsCommentActivity.class);
                        startActivity(commentIntent);
                        break;
                }
            }
        });
        lvActivities.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the moments list is paged; the activities list is loaded in one request.
                switch (curType) {
                    case MOMENTS:
                        // Loads the next page once the last moment row is on screen. Because
                        // getMessages sets lastId to null while a request is pending, the many
                        // onScroll calls during a fling send only one request. For example, with
                        // 20 moments, when row 19 is visible and lastId holds the last msgId,
                        // getMessages(false) runs once.
                        if (lastId != null && lvActivities.getLastVisiblePosition() == momentsList.size() - 1) {
                            getMessages(false);
                        }
                        break;
                }
            }
        });
        // Initial load, since the first tab's selection fires no callback.
        getActivities(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivShare:
                Intent intent = new Intent();
                intent.setClass(context, ShareActivity.class);
                // The result arrives in onActivityResult under the SHARE request code.
                startActivityForResult(intent, SHARE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed share reloads moments from the first page, so the new post can appear at the
        // top.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SHARE:
                    getMessages(true);
                    break;
            }
        }
    }

    /**
     * 获取园区活动
     */
    public void getActivities(boolean refresh) {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "beseness.getActivities");
        // The activities list has no paging parameters; each call asks for the park's full list.
        params.put("parkId", MyCache.getParkId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.service.example/v1_1/", HttpSort.sort(params), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String returns = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(returns);
                    Logger.i("getActivities", "getActivities=" + object.toString());
                    // "ret" equal to 200 is the outer success check and data.code equal to 0 is
                    // the inner one. When ret is 200, the server message is shown as a toast
                    // whatever the inner code is.
                    int ret = object.getInt("ret");
                    if (ret == 200) {
                        JSONObject data = object.getJSONObject("data");
                        int errorCode = data.getInt("code");
                        if (errorCode == 0) {
                            // Only a refresh clears the list; otherwise the parsed items are
                            // appended to what is already there.
                            if (refresh) {
                                activitiesList.clear();
                            }
                            JSONObject result = data.getJSONObject("list");
                            JSONArray array = result.getJSONArray("list");
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject in = array.getJSONObject(i);
                                ItemActivities itemActivities = new ItemActivities();
                                itemActivities.setActivityName(in.getString("activityName"));//活动名称
                                itemActivities.setActivityId(in.getString("activityId"));//活动ID
                                itemActivities.setActivityTime(in.getString("activityTime"));//活动时间
                                itemActivities.setCoverPhoto(in.getString("coverPhoto"));//活动封面
                                itemActivities.setJoinCount(in.getString("joinCount"));//参加人数
                                activitiesList.add(itemActivities);
                            }
                            activitiesAdapter.updateList(activitiesList);
                            activitiesAdapter.notifyDataSetChanged();
                            // curType and the adapter change only after a successful parse, so a
                            // failed load leaves the previous tab's content and click handling in
                            // place.
                            curType = ACTIVITIES;
                            lvActivities.setAdapter(activitiesAdapter);
                            // An empty result hides the list and shows the tvContent view in its
                            // place.
                            if (activitiesList.size() == 0) {
                                srlList.setVisibility(View.GONE);
                                tvContent.setVisibility(View.VISIBLE);
                            } else {
                                srlList.setVisibility(View.VISIBLE);
                                tvContent.setVisibility(View.GONE);
                            }
                        } else {
                            // On an error code, a refresh switches to the tvContent view, while an
                            // append keeps the rows already shown.
                            if (refresh) {
                                srlList.setVisibility(View.GONE);
                                tvContent.setVisibility(View.VISIBLE);
                            }
                        }
                        ToastUtils.showMessage(data.getString("message"));
                    }
                    srlList.setRefreshing(false);
                } catch (Exception e) {
                    Logger.e("getActivities error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                srlList.setRefreshing(false);
                ToastUtils.showMessage("网络连接失败");
            }
        });
    }

    /**
     * 获取朋友圈消息
     */
    public void getMessages(final boolean refresh) {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Circle.getMessages");
        params.put("parkId", MyCache.getParkId());
        // Only a paging request sends the cursor; a refresh asks for the first page.
        if (!refresh) {
            params.put("lastId", lastId);
        }
        // lastId is cleared so the scroll listener cannot start another page while this one is
        // pending. sentId keeps the old cursor so that onFailure can put it back.
        final String sentId = lastId;
        lastId = null;
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.service.example/v1_1/", HttpSort.sort(params), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String returns = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(returns);
                    Logger.i("getMessages", "getMessages=" + object.toString());
                    int ret = object.getInt("ret");
                    if (ret == 200) {
                        JSONObject data = object.getJSONObject("data");
                        int errorCode = data.getInt("code");
                        if (errorCode == 0) {
                            // A refresh replaces the moments list; a paged load appends to the end
                            // of it.
                            if (refresh) {
                                momentsList.clear();
                            }
                            JSONArray array = data.getJSONArray("list");
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject in = array.getJSONObject(i);
                                ItemMoments itemMoments = new ItemMoments();
                                itemMoments.setUserPhoto(in.getString("userPhoto"));//用户头像
                                itemMoments.setUserName(in.getString("userName"));//用户名称
                                itemMoments.setContent(in.getString("content"));//朋友圈内容
                                // postTime is read as a long and turned into display text by
                                // TimeUtils.currentTime.
                                itemMoments.setTime(TimeUtils.currentTime(in.getLong("postTime")));//发布时间
                                itemMoments.setMsgId(in.getString("msgId"));//记录id
                                // optString gives a missing userId as an empty string. The
                                // getString and getJSONArray reads throw on a missing key instead,
                                // which skips the rest of the page and only logs the error.
                                itemMoments.setUserId(in.optString("userId"));//用户id
                                List<String> photoList = new ArrayList<>();
                                JSONArray pics = in.getJSONArray("pics");
                                int picsCount = pics.length();
                                for (int j = 0; j < picsCount; j++) {
                                    photoList.add(pics.getString(j));
                                }
                                itemMoments.setPhotoList(photoList);
                                List<ItemThumb> thumbsList = new ArrayList<>();
                                JSONArray thumbs = in.getJSONArray("thumbs");
                                int thumbsCount = thumbs.length();
                                for (int k = 0; k < thumbsCount; k++) {
                                    JSONObject thumbsObject = thumbs.getJSONObject(k);
                                    ItemThumb itemThumb = new ItemThumb();
                                    itemThumb.setUserId(thumbsObject.getString("userId"));
                                    itemThumb.setUserName(thumbsObject.getString("userName"));
                                    thumbsList.add(itemThumb);
                                    // Marks the post as already liked when the current user's id
                                    // is among the thumbs.
                                    if (thumbsObject.getString("userId").equals(MyCache.getUserId())) {
                                        itemMoments.setHasThumbs(true);
                                    }
                                }
                                itemMoments.setThumbList(thumbsList);
                                itemMoments.setCommentsCount(in.getInt("comments"));//评论数
                                momentsList.add(itemMoments);
                            }
                            // The cursor becomes the msgId of the last item returned; for example,
                            // 10 items ending in id m10 make the next page send lastId=m10. An
                            // empty page, an error code or a parse exception leaves lastId null,
                            // which stops paging until a refresh.
                            if (length > 0) {
                                lastId = array.getJSONObject(length - 1).getString("msgId");
                            }
                            momentsAdapter.updateList(momentsList);
                            momentsAdapter.notifyDataSetChanged();
                            curType = MOMENTS;
                            lvActivities.setAdapter(momentsAdapter);
                            if (momentsList.size() == 0) {
                                srlList.setVisibility(View.GONE);
                                tvContent.setVisibility(View.VISIBLE);
                            } else {
                                srlList.setVisibility(View.VISIBLE);
                                tvContent.setVisibility(View.GONE);
                            }
                        } else {
                            if (refresh) {
                                srlList.setVisibility(View.GONE);
                                tvContent.setVisibility(View.VISIBLE);
                            }
                        }
                        ToastUtils.showMessage(data.getString("message"));
                    }
                    srlList.setRefreshing(false);
                } catch (Exception e) {
                    Logger.e("getMessages error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Puts the cursor back so that scrolling to the bottom again retries the same
                // page.
                lastId = sentId;
                srlList.setRefreshing(false);
                ToastUtils.showMessage("网络连接失败");
            }
        });
    }
}
