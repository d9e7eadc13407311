/*
 * Shows a paged list of houses for sale or for rent, switching between two tabs. Each tab keeps
 * its own list and server total, while pageIndex, loading and the one adapter are shared, so only
 * the current tab is shown and paged at a time. getSellList and getRentList post the same service
 * with a different ctype and parse the JSON reply into ItemHouse rows. A refresh call replaces the
 * tab's list; any other call appends to it. Pull-to-refresh and tab taps reload page 1, scrolling
 * to the last row fetches the next page while more remain, and tapping a row opens
 * HouseDetailActivity with that row's type, id and title.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.HouseAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemHouse;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.MyCache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房产
 */
public class HouseActivity extends BaseActivity implements View.OnClickListener {
	// 出售
	private static final int SELL = 1;
	// 出租
	private static final int RENT = 2;
	// 每页条数
	private static final int PAGE_SIZE = 10;
	// 当前页
	private int pageIndex = 1;
	// 下一页请求中
	private boolean loading;
	// 控件部分
	private LinearLayout llSell;
	private LinearLayout llRent;
	private TextView tvSell;
	private TextView tvRent;

	private ListView lvHouse;

	private SwipeRefreshLayout srlHouse;
	// 无数据
	private TextView tvBlank;

	// 数据部分
	private HouseAdapter adapter;

	/**
	 * Backing lists for the two tabs; the adapter is pointed at one of them through updateList
	 * once a reply for that tab arrives.
	 */
	private List<ItemHouse> sellList;
	private List<ItemHouse> rentList;

	// 当前类型
	private int curType;
	// 总数
	private int sellTotal;
	/**
	 * Like sellTotal, set from "total" on every successful page and compared in onScroll to decide
	 * whether another page exists.
	 */
	private int rentTotal;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_house);
	}

	@Override
	public void initViews() {
		initTitle(getIntent().getStringExtra("title"));

		llSell = (LinearLayout) findViewById(R.id.llSell);
		llRent = (LinearLayout) findViewById(R.id.llRent);

		tvSell = (TextView) findViewById(R.id.tvSell);
		tvRent = (TextView) findViewById(R.id.tvRent);

		lvHouse = (ListView) findViewById(R.id.lvHouse);

		srlHouse = (SwipeRefreshLayout) findViewById(R.id.srlHouse);

		tvBlank = (TextView) findViewById(R.id.tvBlank);
	}

	@Override
	public void initListeners() {
		llSell.setOnClickListener(this);
		llRent.setOnClickListener(this);

		srlHouse.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Restarts the current tab at page 1; the true flag makes the handler clear the
				// list before adding, so rows are replaced rather than appended.
				switch (curType) {
				case SELL:
					pageIndex = 1;
					getSellList(true);
					break;
				case RENT:
					pageIndex = 1;
					getRentList(true);
					break;
				default:
					break;
				}
			}
		});

		lvHouse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes the list of the current tab, which is the list the adapter was
				// last given, so curType has to match what is on screen.
				switch (curType) {
				case SELL:
					intent.putExtra("type", SELL);
					intent.putExtra("houseId", sellList.get(position).getHouseId());
					intent.putExtra("title", sellList.get(position).getTitle());
					break;
				case RENT:
					intent.putExtra("type", RENT);
					intent.putExtra("houseId", rentList.get(position).getHouseId());
					intent.putExtra("title", rentList.get(position).getTitle());
					break;
				default:
					break;
				}
				// HouseDetailActivity reads "type", "houseId" and "title"; there type picks the
				// price label and the rent-only room suffix.
				intent.setClass(context, HouseDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		sellList = new ArrayList<>();
		rentList = new ArrayList<>();
		// 当前为出售数据
		adapter = new HouseAdapter(context, sellList);
		lvHouse.setAdapter(adapter);
		curType = SELL;
		// First load is page 1 of the sell tab with refresh true.
		getSellList(true);

		lvHouse.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				switch (curType) {
				case SELL:
					// A next page is requested only when no request is in flight, the last visible
					// row is the last loaded row, and the loaded pages are below the total.
					// Example with total 25 and pages of 10: at page 1, 10 < 25 loads page 2; at
					// page 2, 20 < 25 loads page 3; at page 3, 30 < 25 fails, so paging stops.
					// loading is set first so the many onScroll events during the request do not
					// fire it again.
					if (!loading && lvHouse.getLastVisiblePosition() == sellList.size() - 1 && pageIndex * PAGE_SIZE < sellTotal) {
						loading = true;
						// Raised before the call because the request builds its params from
						// pageIndex.
						pageIndex += 1;
						getSellList(false);
					}
					break;
				case RENT:
					if (!loading && lvHouse.getLastVisiblePosition() == rentList.size() - 1 && pageIndex * PAGE_SIZE < rentTotal) {
						loading = true;
						pageIndex += 1;
						getRentList(false);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSell:
			// Only reacts when a different tab is chosen. The colours swap at once, but curType
			// itself is set by the response handler when the reply has code 0. The page resets to
			// 1 because pageIndex is shared by both tabs.
			if (curType != SELL) {
				llSell.setBackgroundResource(R.color.title_blue);
				tvSell.setTextColor(getResources().getColor(R.color.white));

				llRent.setBackgroundResource(R.drawable.fitment_content_gray);
				tvRent.setTextColor(getResources().getColor(R.color.black));
				pageIndex = 1;
				getSellList(true);
			}
			break;
		case R.id.llRent:
			if (curType != RENT) {
				llRent.setBackgroundResource(R.color.title_blue);
				tvRent.setTextColor(getResources().getColor(R.color.white));

				llSell.setBackgroundResource(R.drawable.fitment_content_gray);
				tvSell.setTextColor(getResources().getColor(R.color.black));
				pageIndex = 1;
				getRentList(true);
			}
			break;
		}
	}

	/**
	 * 获取出售信息列表
	 * 
	 * @param refresh
	 */
	private void getSellList(final boolean refresh) {
		HashMap<String, String> params = new HashMap<>();
		params.put("service", "Beseness.getHouseMessages");
		params.put("parkId", MyCache.getParkId());
		params.put("ctype", "2");
		// pageIndex is read at call time, so callers set it before calling.
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(PAGE_SIZE));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.example/v1_1/", HttpSort.sort(params), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					JSONObject object = new JSONObject(result);
					Logger.i("getSellList", "getSellList=" + object.toString());
					int ret = object.getInt("ret");
					// Only ret 200 is handled; any other ret leaves the list untouched, and
					// onFinish still stops the spinner and clears loading.
					if (ret == 200) {
						JSONObject data = object.getJSONObject("data");
						if (refresh) {
							// The clear comes before the code check, so a refresh whose data.code
							// is not 0 empties the tab and shows tvBlank.
							sellList.clear();
						}
						if (data.getInt("code") == 0) {
							JSONObject listData = data.getJSONObject("list");
							sellTotal = listData.getInt("total");
							// Each array entry becomes one ItemHouse; a missing key makes
							// getString throw, which ends parsing in the catch below.
							JSONArray array = listData.getJSONArray("list");
							int count = array.length();
							for (int i = 0; i < count; i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								ItemHouse item = new ItemHouse();
								item.setBrief(jsonObject.getString("brief"));
								item.setCoverPhoto(jsonObject.getString("coverPhoto"));
								item.setCreateTime(jsonObject.getString("createTime"));
								item.setHouseId(jsonObject.getString("houseId"));
								item.setPrice(jsonObject.getString("price"));
								item.setTitle(jsonObject.getString("title"));
								item.setUnit(jsonObject.getString("unit"));
								sellList.add(item);
							}
							// Setting curType here completes a tab switch started in onClick;
							// updateList points the adapter at this tab's list.
							curType = SELL;
							adapter.updateList(sellList);
							adapter.notifyDataSetChanged();
						}
						if (sellList.size() == 0) {
							lvHouse.setVisibility(View.GONE);
							tvBlank.setVisibility(View.VISIBLE);
						} else {
							lvHouse.setVisibility(View.VISIBLE);
							tvBlank.setVisibility(View.GONE);
						}

						srlHouse.setRefreshing(false);
					}
				} catch (Exception e) {
					Logger.e("getSellList error=" + e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// 下一页失败时退回页码，再滑到底部时重新加载
				if (!refresh) {
					pageIndex -= 1;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The library calls onFinish after success or failure, so loading is cleared and
				// the next scroll can page again.
				loading = false;
				srlHouse.setRefreshing(false);
			}
		});
	}

	/**
	 * 获取出租信息列表
	 * 
	 * @param refresh
	 */
	private void getRentList(final boolean refresh) {
		// Mirrors getSellList but uses ctype "1", rentList and rentTotal, and sets curType to
		// RENT.
		HashMap<String, String> params = new HashMap<>();
		params.put("service", "Beseness.getHouseMessages");
		params.put("parkId", MyCache.getParkId());
		params.put("ctype", "1");
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(PAGE_SIZE));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.example/v1_1/", HttpSort.sort(params), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					JSONObject object = new JSONObject(result);
					Logger.i("getRentList", "getRentList=" + object.toString());
					int ret = object.getInt("ret");
					if (ret == 200) {
						JSONObject data = object.getJSONObject("data");
						if (refresh) {
							rentList.clear();
						}
						if (data.getInt("code") == 0) {
							JSONObject listData = data.getJSONObject("list");
							rentTotal = listData.getInt("total");
							JSONArray array = listData.getJSONArray("list");
							int count = array.length();
							for (int i = 0; i < count; i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								ItemHouse item = new ItemHouse();
								item.setBrief(jsonObject.getString("brief"));
								item.setCoverPhoto(jsonObject.getString("coverPhoto"));
								item.setCreateTime(jsonObject.getString("createTime"));
								item.setHouseId(jsonObject.getString("houseId"));
								item.setPrice(jsonObject.getString("price"));
								item.setTitle(jsonObject.getString("title"));
								item.setUnit(jsonObject.getString("unit"));
								rentList.add(item);
							}
							curType = RENT;
							adapter.updateList(rentList);
							adapter.notifyDataSetChanged();
						}
						srlHouse.setRefreshing(false);

						if (rentList.size() == 0) {
							lvHouse.setVisibility(View.GONE);
							tvBlank.setVisibility(View.VISIBLE);
						} else {
							lvHouse.setVisibility(View.VISIBLE);
							tvBlank.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					Logger.e("getRentList error=" + e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// 下一页失败时退回页码，再滑到底部时重新加载
				if (!refresh) {
					pageIndex -= 1;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loading = false;
				srlHouse.setRefreshing(false);
			}
		});
	}
}
