/*
 * Shows the likers and the comments of one moments message and lets the user post a new comment on
 * it. The message id comes from the "msgId" extra and is read from the intent each time a request
 * is built. initData renders the like names and loads the comments, and a successful post clears
 * commentList and loads them again. When the "comment" extra is 1, focus moves to the input and
 * the soft keyboard opens after the first successful load.
 */
package com.valdemex.fangka.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.CommentAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemComment;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.TimeUtils;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentsCommentActivity extends BaseActivity {

	private CommentAdapter adapter;
	private ListView lvComment;
	private TextView tvLike;
	private LinearLayout llLike;

	private RelativeLayout rlComments;
	private EditText etComments;
	private Button btnComments;

	/**
	 * Filled by getMessageComments, which only appends; commentMessage clears it before reloading
	 * so entries are not doubled.
	 */
	private List<ItemComment> commentList;
	private List<String> likeList;

	/**
	 * Set from the "comment" extra and cleared on first use, so reloading the list after a post
	 * does not open the keyboard again.
	 */
	private Boolean showKeyboard = false;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_moments_comment);
	}

	@Override
	public void initViews() {
		initTitle(getString(R.string.activities_moments_comment));

		llLike = (LinearLayout) findViewById(R.id.llLike);
		tvLike = (TextView) findViewById(R.id.tvLike);

		lvComment = (ListView) findViewById(R.id.lvComment);

		rlComments = (RelativeLayout) findViewById(R.id.rlComments);
		etComments = (EditText) findViewById(R.id.etComments);
		btnComments = (Button) findViewById(R.id.btnComments);
	}

	@Override
	public void initListeners() {
		btnComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only an empty string is rejected; text of spaces alone is still sent.
				if (TextUtils.isEmpty(etComments.getText().toString())) {
					ToastUtils.showMessage(getString(R.string.activities_comment_should_not_blank));
				} else {
					commentMessage();
				}
			}
		});
	}

	@Override
	public void initData() {
		// The caller must supply a "likeList" extra, because its size is read right away.
		likeList = getIntent().getStringArrayListExtra("likeList");

		if(likeList.size()>0){
			llLike.setVisibility(View.VISIBLE);

			String like = new String();
			// Each name is followed by ", ", so ["A", "B"] shows "A, B, ".
			for (int i = 0; i < likeList.size(); i++) {
				like += likeList.get(i) + ", ";
			}
			tvLike.setText(like);
		}

		if (getIntent().getIntExtra("comment", 0) == 1) {
			showKeyboard = true;
		}

		commentList = new ArrayList<>();

		getMessageComments();
	}

	/**
	 * Posts Circle.getMessageComments and, on ret 200 with data.code 0, appends one ItemComment
	 * per element of data.list, then sets a new CommentAdapter on the list view. Failures and
	 * other codes leave the list as it was.
	 */
	public void getMessageComments() {
		HashMap<String, String> params = new HashMap<>();

		params.put("service", "Circle.getMessageComments");
		params.put("msgId", getIntent().getStringExtra("msgId"));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/v1_1/", HttpSort.sort(params), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					String results = new String(bytes, "UTF-8");
					JSONObject jsonObject = new JSONObject(results);
					Logger.i("getMessageComments", "getMessageComments=" + jsonObject.toString());
					if (jsonObject.getInt("ret") == 200) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.getInt("code") == 0) {
							JSONArray array = data.getJSONArray("list");

							for (int j = 0; j < array.length(); j++) {
								JSONObject json = array.getJSONObject(j);
								ItemComment comment = new ItemComment();

								// postTime is read as a long and turned into display text by
								// TimeUtils.currentTime.
								comment.setPostTime(TimeUtils.currentTime(json.getLong("postTime")));
								comment.setContent(json.getString("content"));
								comment.setUserName(json.getString("userName"));
								comment.setUserPhoto(json.getString("userPhoto"));

								commentList.add(comment);
							}

							adapter = new CommentAdapter(context, commentList);
							lvComment.setAdapter(adapter);
						}
						// Sits outside the code check, so any ret 200 reply opens the keyboard
						// once, even when data.code is not 0.
						if (showKeyboard) {
							showKeyboard = false;
							etComments.requestFocus();
							InputMethodManager imm = (InputMethodManager) etComments.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				} catch (Exception e) {
					Logger.e("getMessageComments error=" + e);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}


	/**
	 * Sends the user to LoginActivity when no user id is cached; otherwise posts the input text as
	 * a Circle.commentMessage for this message.
	 */
	public void commentMessage() {
		if (MyCache.getUserId() == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		} else {
			HashMap<String, String> params = new HashMap<>();

			params.put("service", "Circle.commentMessage");
			params.put("userId", MyCache.getUserId());
			params.put("msgId", getIntent().getStringExtra("msgId"));
			params.put("content", etComments.getText().toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.service.example/v1_1/", HttpSort.sort(params), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					try {
						String results = new String(bytes, "UTF-8");
						JSONObject jsonObject = new JSONObject(results);
						Logger.i("commentMessage", "commentMessage=" + jsonObject.toString());

						if (jsonObject.getInt("ret") == 200) {
							JSONObject data = jsonObject.getJSONObject("data");

							// On success the input is emptied and the list is rebuilt from the
							// server; the server's message is shown as a toast for any ret 200
							// reply.
							if (data.getInt("code") == 0) {
								etComments.setText("");
								commentList.clear();
								getMessageComments();
							}
							ToastUtils.showMessage(data.getString("message"));
						} else if (jsonObject.getInt("ret") == 401) {

							Login.logOff();
						}
					} catch (Exception e) {
						Logger.e("commentMessage error=" + e);
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
					ToastUtils.showMessage(getString(R.string.submit_fail));
				}
			});
		}
	}

}
