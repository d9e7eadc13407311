/*
 * Collects a rating of 0 to 5 stars and comment text for one order and submits them with the title
 * button. Star taps update point and redraw the stars. commentOrder posts point, the text, the
 * user id and the intent's orderId, and closes the screen on success.
 */
package com.valdemex.fangka.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

public class GoodsEvaluateActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Rating from 0 to 5; 0 means no star chosen and is also what gets sent if the user never taps
     * a star.
     */
    private int point;
    private ImageView ivStarOne, ivStarTwo, ivStarThree, ivStarFour, ivStarFive, ivVendor;
    private TextView tvVendorName;
    private EditText etContent;

    @Override
    public void setContentView()
    {
        setContentView(R.layout.activity_goods_evaluate);
    }

    @Override
    public void initViews()
    {
        // The title shows the vendor name and its button is labelled submit, which is the button
        // wired to send the comment.
        initTitle(getIntent().getStringExtra("vendorName"), getString(R.string.submit));
        ivStarOne = (ImageView) findViewById(R.id.ivStarOne);
        ivStarTwo = (ImageView) findViewById(R.id.ivStarTwo);
        ivStarThree = (ImageView) findViewById(R.id.ivStarThree);
        ivStarFour = (ImageView) findViewById(R.id.ivStarFour);
        ivStarFive = (ImageView) findViewById(R.id.ivStarFive);
        tvVendorName = (TextView) findViewById(R.id.tvVendorName);
        ivVendor = (ImageView) findViewById(R.id.ivVendor);
        etContent = (EditText) findViewById(R.id.etContent);
    }

    @Override
    public void initListeners()
    {
        ivStarOne.setOnClickListener(this);
        ivStarTwo.setOnClickListener(this);
        ivStarThree.setOnClickListener(this);
        ivStarFour.setOnClickListener(this);
        ivStarFive.setOnClickListener(this);
        tvTitleButton.setOnClickListener(this);
    }

    @Override
    public void initData()
    {
        tvVendorName.setText(getIntent().getStringExtra("vendorName"));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivStarOne:
                // Every star tap first clears all five stars, then lights stars one to n; tapping
                // star three lights the first three and sets point to 3.
                resetStars();
                // 再次点击第一颗星则取消评分
                if (point != 1)
                {
                    point = 1;
                    ivStarOne.setImageResource(R.drawable.icon_star);
                } else
                {
                    point = 0;
                }
                break;
            case R.id.ivStarTwo:
                // Stars two to five have no toggle, so tapping the same star again keeps the same
                // rating.
                resetStars();
                point = 2;
                ivStarOne.setImageResource(R.drawable.icon_star);
                ivStarTwo.setImageResource(R.drawable.icon_star);
                break;
            case R.id.ivStarThree:
                resetStars();
                point = 3;
                ivStarOne.setImageResource(R.drawable.icon_star);
                ivStarTwo.setImageResource(R.drawable.icon_star);
                ivStarThree.setImageResource(R.drawable.icon_star);
                break;
            case R.id.ivStarFour:
                resetStars();
                point = 4;
                ivStarOne.setImageResource(R.drawable.icon_star);
                ivStarTwo.setImageResource(R.drawable.icon_star);
                ivStarThree.setImageResource(R.drawable.icon_star);
                ivStarFour.setImageResource(R.drawable.icon_star);
                break;
            case R.id.ivStarFive:
                resetStars();
                point = 5;
                ivStarOne.setImageResource(R.drawable.icon_star);
                ivStarTwo.setImageResource(R.drawable.icon_star);
                ivStarThree.setImageResource(R.drawable.icon_star);
                ivStarFour.setImageResource(R.drawable.icon_star);
                ivStarFive.setImageResource(R.drawable.icon_star);
                break;
            case R.id.tvTitleButton:
                // Only empty text blocks submission; a rating of 0 is not checked and is sent as
                // "0".
                if (TextUtils.isEmpty(etContent.getText().toString()))
                {
                    ToastUtils.showMessage(getString(R.string.shopping_list_comment_blank));
                } else
                {
                    commentOrder();
                }
                break;
        }
    }

    /**
     * 恢复默认背景
     */

    private void resetStars()
    {
        ivStarOne.setImageResource(R.drawable.icon_no_star);
        ivStarTwo.setImageResource(R.drawable.icon_no_star);
        ivStarThree.setImageResource(R.drawable.icon_no_star);
        ivStarFour.setImageResource(R.drawable.icon_no_star);
        ivStarFive.setImageResource(R.drawable.icon_no_star);
    }

    /**
     * 发表评论
     */

    private void commentOrder()
    {
        // Sends the rating as a string together with the comment text and ids.
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Pinnc.commentOrder");
        map.put("userId", MyCache.getUserId());
        map.put("orderId", getIntent().getStringExtra("orderId"));
        map.put("point", String.valueOf(point));
        map.put("contents", etContent.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    String resultString = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(resultString);
                    Logger.i("commentOrder", "commentOrder=" + json.toString());
                    int ret = json.getInt("ret");
                    if (ret == 200)
                    {
                        JSONObject data = json.getJSONObject("data");
                        int code = data.getInt("code");
                        // Code 0 closes the screen; any other code leaves it open with no message.
                        if (code == 0)
                        {
                            finish();
                        }
                    } else if (ret == 401)
                    {
                        // ret 401 calls Login.logOff.
                        Login.logOff();
                    }
                } catch (Exception e)
                {
                    Logger.e("commentOrder error=" + e);
                    // A parse error shows the same submit failure toast as a network failure.
                    ToastUtils.showMessage(getString(R.string.submit_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                ToastUtils.showMessage(getString(R.string.submit_fail));
            }
        });
    }
}
