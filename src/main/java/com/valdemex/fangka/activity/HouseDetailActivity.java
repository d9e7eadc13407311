/*
 * Shows one house's details from the id, title and type passed in its intent. initData sets the
 * title and picks the price label from type, then getHouseMessageInfo posts the id. On a reply
 * with ret 200 and code 0 it fills the text views, loads the cover photo with options, stores
 * detailUrl and builds the grid of extra items. Tapping rlDetail opens WebActivity on detailUrl
 * once that has been set.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.HouseDetailAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemHouseDetail;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房产信息详情
 */
public class HouseDetailActivity extends BaseActivity implements View.OnClickListener {
	// 出售
	private static final int SELL = 1;
	// 出租
	private static final int RENT = 2;
	// 控件部分
	private ImageView ivCoverPhoto;

	private TextView tvHouseTitle;
	private TextView tvBrief;
	private TextView tvPrice;
	private TextView tvPriceTitle;
	private TextView tvRoom;
	private TextView tvDecorate;
	private TextView tvAcreage;
	private TextView tvTowards;
	private TextView tvType;
	private TextView tvFloor;
	private RelativeLayout rlDetail;
	private RelativeLayout rlPhone;
	private GridView gvItem;
	// 数据部分
	private HouseDetailAdapter adapter;
	private List<ItemHouseDetail> list = new ArrayList<>();
	/**
	 * Stays -1 when the intent has no "type"; then no price label is set and no rent suffix is
	 * added to the room text.
	 */
	private int type = -1;

	/**
	 * Empty until a reply fills it; onClick uses emptiness to decide whether to open the web page.
	 */
	private String detailUrl = "";

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_house_detail);
	}

	@Override
	public void initViews() {
		initTitle("");

		ivCoverPhoto = (ImageView) findViewById(R.id.ivCoverPhoto);

		tvHouseTitle = (TextView) findViewById(R.id.tvHouseTitle);
		tvBrief = (TextView) findViewById(R.id.tvBrief);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPriceTitle = (TextView) findViewById(R.id.tvPriceTitle);
		tvRoom = (TextView) findViewById(R.id.tvRoom);
		tvDecorate = (TextView) findViewById(R.id.tvDecorate);
		tvAcreage = (TextView) findViewById(R.id.tvAcreage);
		tvTowards = (TextView) findViewById(R.id.tvTowards);
		tvFloor = (TextView) findViewById(R.id.tvFloor);
		tvType = (TextView) findViewById(R.id.tvType);

		rlDetail = (RelativeLayout) findViewById(R.id.rlDetail);
		rlPhone = (RelativeLayout) findViewById(R.id.rlPhone);
		gvItem = (GridView) findViewById(R.id.gvItem);
	}

	@Override
	public void initListeners() {
		rlDetail.setOnClickListener(this);
		rlPhone.setOnClickListener(this);
	}

	@Override
	public void initData() {
		tvHouseTitle.setText(getIntent().getStringExtra("title"));

		// Read before the request is started, because the success handler checks it to add the
		// rent-only suffix.
		type = getIntent().getIntExtra("type", -1);
		switch (type) {
		case SELL:
			tvPriceTitle.setText(getString(R.string.house_sell_price));
			break;
		case RENT:
			tvPriceTitle.setText(getString(R.string.house_rent_price));
			break;
		default:
			break;
		}

		getHouseMessageInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlDetail:
			// Before the reply arrives, or when it carried an empty detailUrl, tapping does
			// nothing.
			if (!TextUtils.isEmpty(detailUrl)) {
				Intent intent = new Intent();
				intent.putExtra("linkUrl", detailUrl);
				intent.putExtra("title", getString(R.string.house_info));
				intent.setClass(context, WebActivity.class);
				context.startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Used for the cover photo; RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888,
	 * and caching in memory and on disk avoids fetching the image again.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.icon_loading)// 设置图片在加载过程中显示的图片
			.showImageOnFail(R.drawable.icon_loading)// 图片加载失败时显示的图片
			.showImageForEmptyUri(R.drawable.icon_loading)// 图片uri为空，或者是错误的时候显示的图片
			.build();

	/**
	 * 获取房产信息详情
	 */
	private void getHouseMessageInfo() {
		HashMap<String, String> params = new HashMap<>();
		params.put("service", "Beseness.getHouseMessageInfo");
		// The list screen puts the tapped row's houseId into the intent.
		params.put("houseId", getIntent().getStringExtra("houseId"));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.example/v1_1/", HttpSort.sort(params), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					JSONObject object = new JSONObject(result);
					Logger.i("getHouseMessageInfo", "getHouseMessageInfo=" + object.toString());
					int ret = object.getInt("ret");
					if (ret == 200) {

						JSONObject data = object.getJSONObject("data");
						if (data.getInt("code") == 0) {
							JSONObject info = data.getJSONObject("info");

							ImageLoader.getInstance().displayImage(info.getString("coverPhoto"), ivCoverPhoto,
									options);
							// Price and unit are joined with no separator, as sent by the server.
							tvPrice.setText(info.getString("price") + info.getString("unit"));
							tvBrief.setText(info.getString("brief"));
							// Room text is roomNum, officeNum and toiletNum, each followed by its
							// label string. For a rent listing a suffix is added: one string when
							// isAll equals 1, another string otherwise.
							String room = info.getString("roomNum") + getString(R.string.house_room)
									+ info.getString("officeNum") + getString(R.string.house_parlor)
									+ info.getString("toiletNum") + getString(R.string.house_toilet);
							if (type == RENT) {
								if (info.getInt("isAll") == 1) {
									room += getString(R.string.house_all_rent);
								} else {
									room += getString(R.string.house_not_all_rent);
								}
							}
							tvRoom.setText(room);
							tvDecorate.setText(info.getString("decorate"));
							tvAcreage.setText(info.getString("acreage") + getString(R.string.house_square_meters));
							tvTowards.setText(info.getString("towards"));
							tvType.setText(info.getString("buildType"));
							// Floor shows as floorNum/floorTotal, for example "5/18".
							tvFloor.setText(info.getString("floorNum") + "/" + info.getString("floorTotal"));

							detailUrl = info.getString("detailUrl");

							// moreInfo sits beside info in data, not inside it; each entry becomes
							// an icon and name item for the grid.
							JSONArray moreInfo = data.getJSONArray("moreInfo");
							int moreInfoCount = moreInfo.length();
							for (int i = 0; i < moreInfoCount; i++) {
								JSONObject moreItem = moreInfo.getJSONObject(i);
								ItemHouseDetail itemHouseDetail = new ItemHouseDetail();
								itemHouseDetail.setIcon(moreItem.getString("icon"));
								itemHouseDetail.setName(moreItem.getString("name"));
								list.add(itemHouseDetail);
							}
							// The adapter is set only when there is at least one item, so an empty
							// moreInfo leaves the grid without an adapter.
							if (moreInfoCount > 0) {
								adapter = new HouseDetailAdapter(context, list);
								gvItem.setAdapter(adapter);
							}
						}
					}
				} catch (Exception e) {
					Logger.e("getHouseMessageInfo error=" + e);
				}
			}

			// On failure the screen keeps only the intent's title and the price label, and
			// detailUrl stays empty.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
}
