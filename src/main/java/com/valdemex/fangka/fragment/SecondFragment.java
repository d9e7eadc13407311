/*
 * Shows the discovery page for the park held in MyCache: a rotating ad banner, up to three product
 * images and a grid of vendors, all filled from one App.getFindIndexList response. initData resets
 * the lists, sets the title and starts the request. The success callback builds the banner from
 * display_list, binds product_list to the image slots and appends f_list to the vendor grid.
 * Tapping the location icon opens park selection. An OK result renames the title and asks
 * MainActivity to reset its page.
 */
package com.valdemex.fangka.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.activity.MainActivity;
import com.valdemex.fangka.activity.ParkSelectActivity;
import com.valdemex.fangka.activity.VendorActivity;
import com.valdemex.fangka.adapter.GoodVendorAdapter;
import com.valdemex.fangka.common.BaseFragment;
import com.valdemex.fangka.entity.ItemFindPageGoods;
import com.valdemex.fangka.entity.ItemMainPageDisplay;
import com.valdemex.fangka.entity.ItemVendorCollect;
import com.valdemex.fangka.utils.DensityUtil;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.view.ADImageHolder;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Banner entries, cleared and refilled on each successful response; the banner click listener
     * reads it by the clicked page position.
     */
    private List<ItemMainPageDisplay> displayList;
    private ConvenientBanner cbBase;
    private TextView tvMainTitle;
    /**
     * Product image slots in fixed order, so product_list entry i is shown in slot i.
     */
    private List<ImageView> imageViewList;
    private ImageView ivGoodsOne;
    private ImageView ivGoodsTwo;
    private ImageView ivGoodsThree;
    private ImageView ivLocation;
    private GridView gvVendor;
    private List<ItemFindPageGoods> goodsList;
    /**
     * Backs both the vendor grid adapter and the grid click listener, which look entries up by the
     * same position.
     */
    private List<ItemVendorCollect> vendorList;
    private ImageView ivBlank;

    private GoodVendorAdapter vendorAdapter;

    /**
     * Request code that onActivityResult matches to recognise the park selection result.
     */
    private final static int PARK_SELECT = 1;

    /**
     * Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel instead
     * of four for ARGB_8888. A loading icon shows while fetching, and plain white shows on failure
     * or an empty URI.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading)
            .showImageOnFail(R.color.background_white)
            .showImageForEmptyUri(R.color.background_white)
            .build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_second, container, false);
        context = getActivity();
        // fragmentView and context are assigned before the base call so they are already set for
        // anything it runs.
        super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public void initViews() {
        cbBase = (ConvenientBanner) fragmentView.findViewById(R.id.cbBase);
        ivLocation = (ImageView) fragmentView.findViewById(R.id.ivLocation);
        tvMainTitle = (TextView) fragmentView.findViewById(R.id.tvMainTitle);
        ivLocation = (ImageView) fragmentView.findViewById(R.id.ivLocation);
        gvVendor = (GridView) fragmentView.findViewById(R.id.gvVendor);
        ivGoodsOne = (ImageView) fragmentView.findViewById(R.id.ivGoodsOne);
        ivGoodsTwo = (ImageView) fragmentView.findViewById(R.id.ivGoodsTwo);
        ivGoodsThree = (ImageView) fragmentView.findViewById(R.id.ivGoodsThree);
        // Filled after the three lookups so the slots keep the order one, two, three.
        imageViewList = new ArrayList<>();
        imageViewList.add(ivGoodsOne);
        imageViewList.add(ivGoodsTwo);
        imageViewList.add(ivGoodsThree);
        ivBlank = (ImageView) fragmentView.findViewById(R.id.ivBlank);
    }

    @Override
    public void initListeners() {
        // Only the location icon uses this fragment as its listener; banner, product and vendor
        // clicks are wired once data arrives.
        ivLocation.setOnClickListener(this);
    }

    @Override
    public void initData() {
        goodsList = new ArrayList<>();
        displayList = new ArrayList<>();
        vendorList = new ArrayList<>();
        tvMainTitle.setText(MyCache.getParkName());
        // The request sends the cached park id, matching the cached name just shown.
        getFindIndexList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLocation:
                Intent intent = new Intent();
                intent.setClass(getActivity(), ParkSelectActivity.class);
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult with PARK_SELECT.
                startActivityForResult(intent, PARK_SELECT);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PARK_SELECT:
                // A cancelled selection leaves the title unchanged; on OK the returned intent must
                // carry a "parkName" extra.
                if (resultCode == Activity.RESULT_OK) {
                    tvMainTitle.setText(data.getStringExtra("parkName"));
                    ((MainActivity) context).resetPage();
                }
                break;
        }
    }

    // 广告栏跳转
    public void toJump(int itemType, String outLink, String name) {
        ((MainActivity) getActivity()).toJump(itemType, outLink, name);
    }

    // 获取所有列表
    public void getFindIndexList() {
        // Parameters pass through HttpSort.sort before posting, and the park id comes from MyCache
        // at call time.
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "App.getFindIndexList");
        params.put("parkId", MyCache.getParkId());
        AsyncHttpClient client = new AsyncHttpClient();
        // The handler is created on the UI thread, so AsyncHttpClient delivers its callbacks on
        // that thread and they can touch views directly.
        client.post("https://api-one.example/v1_1/", HttpSort.sort(params), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String returns = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(returns);
                    Logger.i("getFindIndexList", "getFindIndexList=" + jsonObject.toString());
                    // Data is used only when the outer ret is 200 and the inner code is 0; any
                    // other combination leaves the page as it was.
                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject info = data.getJSONObject("list");
                            JSONArray displayArray = info.getJSONArray("display_list");
                            int size = displayArray.length();
                            // Cleared before filling so a repeated load does not stack banner
                            // pages.
                            displayList.clear();
                            for (int position = 0; position < size; position++) {
                                JSONObject object = displayArray.getJSONObject(position);
                                ItemMainPageDisplay item = new ItemMainPageDisplay();
                                item.setPositionId(object.getInt("position_id"));
                                item.setName(object.getString("name"));
                                item.setItemType(object.getInt("itemType"));
                                item.setImageUrl(object.getString("pic"));
                                item.setOutLink(object.getString("outLinkOrId"));
                                displayList.add(item);
                            }
                            // With no banner items a placeholder image replaces the banner.
                            if (displayList.size() == 0){
                                ivBlank.setVisibility(View.VISIBLE);
                                cbBase.setVisibility(View.GONE);
                            } else {
                                ivBlank.setVisibility(View.GONE);
                                cbBase.setVisibility(View.VISIBLE);
                                // The same displayList instance is handed to the banner, so page
                                // positions match list indices; pages turn every 4000 ms.
                                cbBase.setPages(new CBViewHolderCreator<ADImageHolder>() {
                                    @Override
                                    public ADImageHolder createHolder() {
                                        return new ADImageHolder();
                                    }
                                }, displayList)
                                        .startTurning(4000)
                                        .setPageIndicator(new int[]{R.drawable.icon_dot, R.drawable.icon_dot_selected})
                                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                                        .setOnItemClickListener(new OnItemClickListener() {
                                            @Override
                                            public void onItemClick(int position) {
                                                toJump(displayList.get(position).getItemType(), displayList.get(position).getOutLink(), displayList.get(position).getName());
                                            }
                                        })
                                        .startTurning(4000);
                            }
                            // Each product's JSON object is final so its click listener can read
                            // itemType, outLinkOrId and name when tapped.
                            final JSONArray productArray = info.getJSONArray("product_list");
                            for (int position = 0; position < productArray.length(); position++) {
                                final JSONObject object = productArray.getJSONObject(position);
                                ImageLoader.getInstance().displayImage(object.getString("pic"), imageViewList.get(position), options);
                                imageViewList.get(position).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // The JSONObject getters throw a checked
                                            // JSONException, so the jump is wrapped and any error
                                            // is logged.
                                            toJump(object.getInt("itemType"), object.getString("outLinkOrId"), object.getString("name"));
                                        } catch (Exception e) {
                                            Logger.e("SecondFragment get product error=" + e);
                                        }
                                    }
                                });
                            }
                            // Vendors from f_list are appended to vendorList and shown through a
                            // new GoodVendorAdapter.
                            JSONArray vendorArray = info.getJSONArray("f_list");
                            int vendorListSize = vendorArray.length();
                            for (int position = 0; position < vendorListSize; position++) {
                                JSONObject object = vendorArray.getJSONObject(position);
                                ItemVendorCollect item = new ItemVendorCollect();
                                item.setVendorId(object.getString("farmId"));
                                item.setVendorName(object.getString("farmName"));
                                item.setPic(object.getString("pic"));
                                item.setBrief(object.getString("brief"));
                                vendorList.add(item);
                            }
                            vendorAdapter = new GoodVendorAdapter(context, vendorList);
                            // Rows are counted at three vendors each, rounded up. For example, 7
                            // vendors give 7 / 3 = 2 with remainder 1, so 3 rows.
                            int row = vendorList.size() / 3;
                            if (vendorList.size() % 3 != 0){
                                row++;
                            }
                            int imageSize = DensityUtil.dip2px(130);
                            // The grid gets a fixed height of one 130 dp cell per row, so it takes
                            // the full height of all its rows. For example, 3 rows give 3 ×
                            // dip2px(130).
                            int gridViewHeight = row * imageSize;
                            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    gridViewHeight);
                            gvVendor.setLayoutParams(linearParams);
                            gvVendor.setAdapter(vendorAdapter);
                            gvVendor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, VendorActivity.class);
                                    // VendorActivity receives the tapped vendor's id and name as
                                    // extras.
                                    intent.putExtra("vendorId", vendorList.get(position).getVendorId());
                                    intent.putExtra("vendorName", vendorList.get(position).getVendorName());
                                    startActivity(intent);
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    // Any parsing or lookup error ends processing here, so parts not yet filled
                    // stay as they were.
                    Logger.e("getFindIndexList error=" + e);
                }

            }

            // A network failure changes nothing on screen.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

}
