/*
 * Builds a home screen from one POST request: three icon grids, a rotating banner, two fixed ad
 * images and a one-line news teaser. initViews finds the views, initListeners wires the header
 * clicks, and initData binds each grid to an empty list, builds the binding dialog and sends the
 * request. The success handler appends parsed items to those same lists, pads each grid to whole
 * rows of four and sizes it, then initDisplay splits the ad entries between the banner and the
 * fixed images. Grid taps go through openKeyWord, which routes on a keyword with login and binding
 * checks; ad taps go through jump, which routes on a numeric type. Park selection and the "more"
 * screen report back through onActivityResult.
 */
package com.valdemex.fangka.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ViewHolder;
import com.valdemex.fangka.R;
import com.valdemex.fangka.activity.AdviceActivity;
import com.valdemex.fangka.activity.BorrowActivity;
import com.valdemex.fangka.activity.EnterpriseCloudActivity;
import com.valdemex.fangka.activity.ExpressActivity;
import com.valdemex.fangka.activity.FeeActivity;
import com.valdemex.fangka.activity.FitmentActivity;
import com.valdemex.fangka.activity.FlowerActivity;
import com.valdemex.fangka.activity.GoodsDetailActivity;
import com.valdemex.fangka.activity.GoodsVActivity;
import com.valdemex.fangka.activity.HouseActivity;
import com.valdemex.fangka.activity.LoginActivity;
import com.valdemex.fangka.activity.MainActivity;
import com.valdemex.fangka.activity.MeetingActivity;
import com.valdemex.fangka.activity.MerchantsActivity;
import com.valdemex.fangka.activity.MineDetailActivity;
import com.valdemex.fangka.activity.MoreActivity;
import com.valdemex.fangka.activity.NewsListActivity;
import com.valdemex.fangka.activity.ParkSelectActivity;
import com.valdemex.fangka.activity.ProductInfoActivity;
import com.valdemex.fangka.activity.PropertyServiceActivity;
import com.valdemex.fangka.activity.VendorActivity;
import com.valdemex.fangka.activity.WebActivity;
import com.valdemex.fangka.adapter.MainPageListAdapter;
import com.valdemex.fangka.common.BaseFragment;
import com.valdemex.fangka.entity.ItemMainPage;
import com.valdemex.fangka.entity.ItemMainPageDisplay;
import com.valdemex.fangka.utils.DensityUtil;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;
import com.valdemex.fangka.view.ADImageHolder;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets this fragment's View.OnClickListener role from onClick, which handles only the location
 * icon and the news strip; grids and ad images get their own listeners.
 */
public class FirstFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on these two values and
     * ignores any other.
     */
    private static final int PARK_SELECT = 1;
    private static final int MORE = 2;

    /**
     * Values of an ad entry's positionId: 1 sends it into the banner, 2 to the first fixed image,
     * 3 to the second; initDisplay skips any other value.
     */
    private static final int UP_DISPLAY = 1;
    private static final int ENTERPRISE = 2;
    private static final int PERSONAL = 3;

    /**
     * Values of an ad entry's itemType that jump switches on; jump does nothing for any other
     * value.
     */
    private static final int JUMP_LINK = 1;
    private static final int JUMP_VENDOR = 2;
    private static final int JUMP_CATEID = 3;
    private static final int JUMP_GOODS = 4;

    /**
     * Passed by each grid's click handler as openKeyWord's second argument; the "more" result and
     * jump pass 0 instead.
     */
    private static final int LIST_ONE = 1;
    private static final int LIST_TWO = 2;
    private static final int LIST_THREE = 3;

    private GridView gvMainPageListOne, gvMainPageListTwo, gvMainPageListThree;
    /**
     * Each adapter holds the list object created next to it in initData, so the lists are filled
     * in place and never reassigned.
     */
    private MainPageListAdapter adapterOne, adapterTwo, adapterThree;
    private RelativeLayout rlMainPageNews;
    /**
     * mainMoreList is rebuilt from scratch on each successful response and handed to MoreActivity;
     * the three grid lists are only appended to.
     */
    private List<ItemMainPage> mainPageOneList, mainPageTwoList, mainPageThreeList, mainMoreList;
    /**
     * mainPageDisplayList holds every parsed ad entry and is replaced on each response;
     * displayList holds only the banner entries and is cleared and refilled by initDisplay.
     */
    private List<ItemMainPageDisplay> mainPageDisplayList, displayList;
    private TextView tvMainPageNewsOne;
    private ConvenientBanner cbBase;
    private ImageView ivMainPageImageOne, ivMainPageImageTwo;
    private TextView tvMainTitle;
    private ImageView ivBlank;
    private ImageView ivLocation;

    /**
     * Shared by both fixed ad images, so a loaded image is reused from memory or disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .build();
    /**
     * Built once in initLoginDialog and shown by openKeyWord when a logged-in user fails the
     * binding or group check.
     */
    private DialogPlus dialogPlus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragmentView and context are assigned before super.onCreateView runs, so they are
        // already set during that call; initViews reads fragmentView.
        fragmentView = inflater.inflate(R.layout.fragment_frist, container, false);
        context = getActivity();
        super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public void initViews() {
        // Every view used later is looked up here, so this has to run before initListeners and
        // initData, which dereference these fields.
        gvMainPageListOne = (GridView) fragmentView.findViewById(R.id.gvMainPageListOne);//主页（上部带图标的第1行）
        gvMainPageListTwo = (GridView) fragmentView.findViewById(R.id.gvMainPageListTwo);//主页（上部带图标的第2行）
        gvMainPageListThree = (GridView) fragmentView.findViewById(R.id.gvMainPageListThree);//主页（上部带图标的第3行）

        cbBase = (ConvenientBanner) fragmentView.findViewById(R.id.cbBase);//主页-滚动广告图
        ivMainPageImageOne = (ImageView) fragmentView.findViewById(R.id.ivMainPageImageOne);//主页-展示广告图1
        ivMainPageImageTwo = (ImageView) fragmentView.findViewById(R.id.ivMainPageImageTwo);//主页-展示广告图2
        rlMainPageNews = (RelativeLayout) fragmentView.findViewById(R.id.rlMainPageNews);  //主页-跳转到最近新闻点击区域
        tvMainPageNewsOne = (TextView) fragmentView.findViewById(R.id.tvMainPageNewsOne); //主页-滚动显示最近新闻

        ivLocation = (ImageView) fragmentView.findViewById(R.id.ivLocation);//主页-地址选择界面

        tvMainTitle = (TextView) fragmentView.findViewById(R.id.tvMainTitle);
        ivBlank = (ImageView) fragmentView.findViewById(R.id.ivBlank);
    }

    @Override
    public void initListeners() {
        // Only these two views use this fragment's onClick; grid items get listeners in
        // initListOne to initListThree and the fixed images get theirs in initDisplay.
        ivLocation.setOnClickListener(this);
        rlMainPageNews.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The list is handed to the adapter while empty; getMainPageInfo later adds to this same
        // object and calls notifyDataSetChanged, so assigning a new list here later would leave
        // the adapter showing the old one.
        mainPageOneList = new ArrayList<>();
        adapterOne = new MainPageListAdapter(context, mainPageOneList);
        gvMainPageListOne.setAdapter(adapterOne);
        initListOne();

        mainPageTwoList = new ArrayList<>();
        adapterTwo = new MainPageListAdapter(context, mainPageTwoList);
        gvMainPageListTwo.setAdapter(adapterTwo);
        initListTwo();

        mainPageThreeList = new ArrayList<>();
        adapterThree = new MainPageListAdapter(context, mainPageThreeList);
        gvMainPageListThree.setAdapter(adapterThree);
        initListThree();

        // Created here because initDisplay clears it before refilling, which needs a non-null
        // list.
        displayList = new ArrayList<>();
        // Shows the cached park name until a new park is picked, after which onActivityResult sets
        // the title from the returned extra.
        tvMainTitle.setText(MyCache.getParkName());

        // The dialog is built before the request goes out; grid items only appear once the
        // response arrives, so dialogPlus is set before any item can be tapped.
        initLoginDialog();
        getMainPageInfo();

    }

    @Override
    public void onClick(View view) {
        // The location icon waits for a result under PARK_SELECT; the news strip opens the news
        // list with no result expected.
        switch (view.getId()) {
            case R.id.ivLocation:
                Intent intent = new Intent();
                intent.setClass(getActivity(), ParkSelectActivity.class);
                startActivityForResult(intent, PARK_SELECT);
                break;
            case R.id.rlMainPageNews:
                startActivity(new Intent(context, NewsListActivity.class));
                break;
        }
    }

    /**
     * Passes its arguments unchanged to jump, giving subclasses a protected entry point.
     */
    protected void fromJump(int itemType, String outLink, String name) {
        jump(itemType, outLink, name);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Acts only on RESULT_OK; a cancelled park picker or "more" screen leaves the page as it
        // was.
        switch (requestCode) {
            case PARK_SELECT:
                if (Activity.RESULT_OK == resultCode) {
                    // Reads the "parkName" extra from data, so a RESULT_OK reply must carry an
                    // Intent; resetPage is reached by casting context, so the host activity must
                    // be a MainActivity.
                    tvMainTitle.setText(data.getStringExtra("parkName"));
                    ((MainActivity) context).resetPage();
                }
                break;
            case MORE:
                if (Activity.RESULT_OK == resultCode) {
                    // The "more" screen returns the chosen ItemMainPage under the "item" extra,
                    // and it is routed exactly like a grid tap.
                    ItemMainPage item = (ItemMainPage) data.getSerializableExtra("item");
                    openKeyWord(item, 0);
                }
                break;
        }
    }

    /**
     * Splits mainPageDisplayList by positionId and must only run after getMainPageInfo has
     * assigned that list. Example: ids [1, 2, 1, 3] put two entries in the banner, entry 1 on the
     * first image and entry 3 on the second. When several entries share id 2 or 3, each later one
     * replaces the image and listener, so the last one wins.
     */
    private void initDisplay() {
        displayList.clear();
        for (int i = 0; i < mainPageDisplayList.size(); i++) {
            // A final copy of the index is captured for the listeners, which read
            // mainPageDisplayList when clicked rather than when created, so they index whatever
            // list the field holds at that moment.
            final int position = i;
            switch (mainPageDisplayList.get(i).getPositionId()) {
                case UP_DISPLAY:
                    displayList.add(mainPageDisplayList.get(i));
                    break;
                case ENTERPRISE:
                    ImageLoader.getInstance().displayImage(mainPageDisplayList.get(i).getImageUrl(), ivMainPageImageOne, options);

                    ivMainPageImageOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jump(mainPageDisplayList.get(position).getItemType(), mainPageDisplayList.get(position).getOutLink(), mainPageDisplayList.get(position).getName());
                        }
                    });
                    break;
                case PERSONAL:
                    ImageLoader.getInstance().displayImage(mainPageDisplayList.get(i).getImageUrl(), ivMainPageImageTwo, options);

                    ivMainPageImageTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jump(mainPageDisplayList.get(position).getItemType(), mainPageDisplayList.get(position).getOutLink(), mainPageDisplayList.get(position).getName());
                        }
                    });
                    break;
            }
        }

        // With no banner entries, the placeholder image is shown in place of the banner.
        if (displayList.size() == 0) {
            ivBlank.setVisibility(View.VISIBLE);
            cbBase.setVisibility(View.GONE);
        } else {
            ivBlank.setVisibility(View.GONE);
            cbBase.setVisibility(View.VISIBLE);
            // The banner turns every 4000 ms with two dot drawables as unselected and selected
            // indicators, and its click position indexes displayList, the same list it was given.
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
                            jump(displayList.get(position).getItemType(), displayList.get(position).getOutLink(), displayList.get(position).getName());
                        }
                    });
        }
    }

    /**
     * Routes an ad tap by type, using outLink as a URL for 1, a vendor id for 2, a keyword for 3
     * and a product id for 4. Only the link case checks for an empty value, and skips opening the
     * page when there is one.
     */
    public void jump(int itemType, String outLink, String name) {
        switch (itemType) {
            case JUMP_LINK:
                if (!TextUtils.isEmpty(outLink)) {
                    Intent intent = new Intent();
                    intent.putExtra("linkUrl", outLink);
                    intent.putExtra("title", "");
                    intent.setClass(context, WebActivity.class);
                    context.startActivity(intent);
                }
                break;
            case JUMP_VENDOR:
                // Passes outLink as the vendor id and the entry's name as the vendor name, without
                // checking either.
                Intent intent = new Intent();
                intent.putExtra("vendorId", outLink);
                intent.putExtra("vendorName", name);
                intent.setClass(context, VendorActivity.class);
                context.startActivity(intent);
                break;
            case JUMP_CATEID:
                // Builds an item carrying only a keyword and goes through openKeyWord; jumpType 2
                // makes a "product_list" keyword open GoodsVActivity, since only jumpType 1
                // selects EnterpriseCloudActivity.
                ItemMainPage item = new ItemMainPage();
                item.setKeyWord(outLink);
                item.setJumpType(2);
                openKeyWord(item, 0);
                break;
            case JUMP_GOODS:
                Intent goodsIntent = new Intent();
                goodsIntent.putExtra("productId", outLink);
                goodsIntent.putExtra("productName", name);
                goodsIntent.setClass(context, GoodsDetailActivity.class);
                context.startActivity(goodsIntent);
                break;
        }
    }

    /**
     * Acts only on itemType 0, so the blank filler cells (itemType 1) do nothing when tapped, and
     * an unknown keyword also does nothing. Switching on a String throws NullPointerException if
     * the keyword is null; parsed items always carry one because getString throws on a missing
     * key. Guarded keywords follow one pattern: a logged-out user goes to LoginActivity, and a
     * logged-in user who fails the second check sees the binding dialog.
     */
    private void openKeyWord(ItemMainPage item, int position) {
        if (item.getItemType() == 0)  //0-GroupView,1-BlankViews
        {
            switch (item.getKeyWord()) {
                case "repair":
                    // "repair" and "suggest" check for a non-empty group sid as the second
                    // condition, while "decorate", "fee", "meeting", "flowers" and "borrow" check
                    // the bind state.
                    if (MyCache.getLoginState())
                    {
                        if (!TextUtils.isEmpty(MyCache.getGroupSid()))
                        {
                            context.startActivity(new Intent(context, PropertyServiceActivity.class));
                        }
                        else
                        {
                            dialogPlus.show();
                        }
                    }
                    else
                    {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;
                case "decorate":
                    if (MyCache.getLoginState())
                    {
                        if (MyCache.getBindState())
                        {
                            context.startActivity(new Intent(context, FitmentActivity.class));
                        }
                        else
                        {
                            dialogPlus.show();
                        }
                    }
                    else
                    {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;
                case "fee":
                    if (MyCache.getLoginState())
                    {
                        if (MyCache.getBindState())
                        {
                            Intent feeIntent = new Intent();
                            feeIntent.setClass(context, FeeActivity.class);
                            feeIntent.putExtra("title", item.getTextName());
                            startActivity(feeIntent);
                        }
                        else
                        {
                            dialogPlus.show();
                        }
                    }
                    else
                    {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;
                case "suggest":
                    if (MyCache.getLoginState())
                    {
                        if (!TextUtils.isEmpty(MyCache.getGroupSid()))
                        {
                            context.startActivity(new Intent(context, AdviceActivity.class));
                        }
                        else
                        {
                            dialogPlus.show();
                        }
                    }
                    else
                    {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;
                case "merchants":
                    // "merchants", "news", "houses", "kuaidi", "wifi", "product_list",
                    // "product_info", "cate_more" and "openweb" need no login.
                    context.startActivity(new Intent(context, MerchantsActivity.class));
                    break;
                case "news":
                    context.startActivity(new Intent(context, NewsListActivity.class));
                    break;
                case "houses":
                    Intent houseIntent = new Intent();
                    houseIntent.setClass(context, HouseActivity.class);
                    houseIntent.putExtra("title", item.getTextName());
                    startActivity(houseIntent);
                    break;
                case "kuaidi":
                    Intent expressIntent = new Intent();
                    expressIntent.setClass(context, ExpressActivity.class);
                    expressIntent.putExtra("title", item.getTextName());
                    // Passes the integer cateId under "id" next to the title text.
                    expressIntent.putExtra("id", item.getCateId());
                    startActivity(expressIntent);
                    break;
                case "meeting":
                    if (MyCache.getLoginState())
                    {
                        if (MyCache.getBindState())
                        {
                            Intent meetingIntent = new Intent();
                            meetingIntent.setClass(context, MeetingActivity.class);
                            meetingIntent.putExtra("title", item.getTextName());
                            startActivity(meetingIntent);
                        }
                        else
                        {
                            dialogPlus.show();
                        }
                    }
                    else
                    {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;
                case "flowers":
                    if (MyCache.getLoginState())
                    {
                        if (MyCache.getBindState())
                        {
                            Intent flowerIntent = new Intent();
                            flowerIntent.setClass(context, FlowerActivity.class);
                            flowerIntent.putExtra("title", item.getTextName());
                            startActivity(flowerIntent);
                        }
                        else
                        {
                            dialogPlus.show();
                        }
                    }
                    else
                    {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;
                case "borrow":
                    if (MyCache.getLoginState())
                    {
                        if (MyCache.getBindState())
                        {
                            Intent borrowIntent = new Intent();
                            borrowIntent.setClass(context, BorrowActivity.class);
                            borrowIntent.putExtra("title", item.getTextName());
                            startActivity(borrowIntent);
                        }
                        else
                        {
                            dialogPlus.show();
                        }
                    }
                    else
                    {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;
                case "wifi":
                    Intent wifiIntent = new Intent();
                    // For "wifi" and "openweb", the item's otherInfo is the URL loaded in
                    // WebActivity, with an empty title.
                    wifiIntent.putExtra("linkUrl", item.getOtherInfo());
                    wifiIntent.putExtra("title", "");
                    wifiIntent.setClass(context, WebActivity.class);
                    context.startActivity(wifiIntent);
                    break;
                case "product_list":
                    Intent productListIntent = new Intent();
                    // cateId is sent as a String; a jumpType of exactly 1 picks
                    // EnterpriseCloudActivity and any other value picks GoodsVActivity.
                    productListIntent.putExtra("spcateId", String.valueOf(item.getCateId()));
                    if (item.getJumpType() == 1)
                    {
                        productListIntent.setClass(context, EnterpriseCloudActivity.class).putExtra("title", item.getTextName());
                    }
                    else
                    {
                        productListIntent.setClass(context, GoodsVActivity.class).putExtra("title", item.getTextName());
                    }
                    startActivity(productListIntent);
                    break;
                case "product_info":
                    Intent productInfoIntent = new Intent();
                    productInfoIntent.putExtra("linkUrl", item.getOtherInfo());
                    productInfoIntent.putExtra("title", item.getTextName());
                    productInfoIntent.setClass(context, ProductInfoActivity.class);
                    startActivity(productInfoIntent);
                    break;
                case "cate_more":
                    Intent moreIntent = new Intent();
                    moreIntent.setClass(context, MoreActivity.class);
                    // mainMoreList is an ArrayList filled by getMainPageInfo; the screen's reply
                    // comes back under MORE and is handled in onActivityResult.
                    moreIntent.putExtra("list", (Serializable) mainMoreList);
                    startActivityForResult(moreIntent, MORE);
                    break;
                case "openweb":
                    startActivity(new Intent(context, WebActivity.class)
                            .putExtra("title", "")
                            .putExtra("linkUrl", item.getOtherInfo()));
                    break;
            }
        }
    }

    /**
     * Builds the binding prompt from the dialog_base layout once; the positive button opens
     * MineDetailActivity and then dismisses, and the negative button only dismisses. getString
     * needs the fragment to be attached when this runs.
     */
    private void initLoginDialog() {
        Holder holder = new ViewHolder(R.layout.dialog_base);
        dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(holder)
                .setGravity(Gravity.CENTER)
                .setContentBackgroundResource(R.drawable.button_background_white)
                .create();
        TextView tvContent = (TextView) dialogPlus.getHolderView().findViewById(R.id.tvContent);
        Button btnPositive = (Button) dialogPlus.getHolderView().findViewById(R.id.btnPositive);
        Button btnNegative = (Button) dialogPlus.getHolderView().findViewById(R.id.btnNegative);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, MineDetailActivity.class));
                dialogPlus.dismiss();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPlus.dismiss();
            }
        });
        tvContent.setText(getString(R.string.bind_or_not));
        btnPositive.setText(getString(R.string.bind_now));
        btnNegative.setText(R.string.bind_not);
    }

    private void initListOne() {
        // position indexes the full list, filler cells included, and openKeyWord ignores those.
        gvMainPageListOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openKeyWord(mainPageOneList.get(position), LIST_ONE);
            }
        });
    }

    private void initListTwo() {
        gvMainPageListTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openKeyWord(mainPageTwoList.get(position), LIST_TWO);
            }
        });
    }

    private void initListThree() {
        gvMainPageListThree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openKeyWord(mainPageThreeList.get(position), LIST_THREE);
            }
        });
    }

    //获取主页文章、广告、图标信息
    public void getMainPageInfo() {
        // The service name and the cached park id are passed through HttpSort.sort before posting.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("service", "App.getIndexList");//获取首页
        hashMap.put("parkId", MyCache.getParkId());  //地区id
        // A new client is made on each call, so earlier requests are not cancelled by a later one.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://park-api.example/v1_1/", HttpSort.sort(hashMap), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Two codes must both pass: ret must be 200 and data.code must be 0. A non-200 ret
                // is dropped silently, and a nonzero code shows the server's message. Any missing
                // key throws and lands in the catch, keeping whatever was appended before the
                // throw. The grid lists are appended to and never cleared, so each successful call
                // adds to what earlier calls left.
                try {
                    String returns = new String(responseBody, "UTF-8");
                    JSONObject value = new JSONObject(returns);
                    Logger.i("getMainPageInfo", "info=" + value.toString());
                    if (value.getInt("ret") == 200)  //http请求返回码
                    {
                        JSONObject data = value.getJSONObject("data");
                        if (data.getInt("code") == 0)  //api请求返回码
                        {
                            JSONObject info = data.getJSONObject("list");
                            // Each of these keys must be present as an array, or getJSONArray
                            // throws and parsing stops before any grid is filled.
                            JSONArray listOne = info.getJSONArray("f_list1");  //主页显示内容-1
                            JSONArray listTwo = info.getJSONArray("p_list2");
                            JSONArray listThree = info.getJSONArray("p_list3");
                            JSONArray moreListOne = info.getJSONArray("f_morelist1"); //-更多
                            JSONArray moreListTwo = info.getJSONArray("p_morelist2");
                            JSONArray moreListThree = info.getJSONArray("p_morelist3");
                            JSONArray displayArray = info.getJSONArray("display_list");
                            JSONArray newsArray = info.getJSONArray("list_news");

                            // Only the first news entry is shown, as the category name wrapped in
                            // the two bracket strings followed by the headline; with no news, the
                            // line is emptied.
                            if (newsArray.length() > 0) {
                                tvMainPageNewsOne.setText(getString(R.string.left_mid_braces) + newsArray.getJSONObject(0).getString("cateName") + getString(R.string.right_mid_braces) + newsArray.getJSONObject(0).getString("newName"));  //标题
                            } else {
                                tvMainPageNewsOne.setText("");
                            }
// 主页显示内容-1
                            for (int i = 0; i < listOne.length(); i++) {
                                ItemMainPage item = new ItemMainPage();
                                JSONObject jsonObject = listOne.getJSONObject(i);
                                item.setImageUrl(jsonObject.getString("pic"));
                                item.setTextName(jsonObject.getString("cateName"));
                                item.setOtherInfo(jsonObject.getString("otherInfo"));
                                item.setKeyWord(jsonObject.getString("keyWord"));
                                item.setCateId(jsonObject.getInt("cateId"));  //分类id
                                item.setJumpType(jsonObject.getInt("jumpType"));
                                item.setItemType(0);
                                mainPageOneList.add(item);
                            }

                            // Pads the grid to whole rows of four with blank items. Example: 6
                            // items leave 6 % 4 = 2, so 4 - 2 = 2 blanks make 8; a multiple of
                            // four, or zero, adds none.
                            if (listOne.length() % 4 > 0) {
                                for (int i = 0; i < (4 - listOne.length() % 4); i++) {
                                    ItemMainPage item = new ItemMainPage();
                                    item.setItemType(1);
                                    mainPageOneList.add(item);
                                }
                            }
                            // The width stays MATCH_PARENT and only the height is replaced next.
                            LinearLayout.LayoutParams paramsOne = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            // Rows times 81 dp. After padding the size is always a multiple of
                            // four, so (4k + 1) / 4 in integer division is k and the +1 has no
                            // effect; for example, 8 items give 9 / 4 = 2 rows, and an empty list
                            // gives height 0.
                            paramsOne.height = ((mainPageOneList.size() + 1) / 4) * DensityUtil.dip2px(81);
                            gvMainPageListOne.setLayoutParams(paramsOne);

                            // Called after the list has been changed in place, so the adapter
                            // redraws from the shared list.
                            adapterOne.notifyDataSetChanged();

                            for (int i = 0; i < listTwo.length(); i++) {
                                ItemMainPage item = new ItemMainPage();
                                JSONObject jsonObject = listTwo.getJSONObject(i);
                                item.setImageUrl(jsonObject.getString("pic"));
                                item.setTextName(jsonObject.getString("cateName"));
                                item.setOtherInfo(jsonObject.getString("otherInfo"));
                                item.setKeyWord(jsonObject.getString("keyWord"));
                                item.setCateId(jsonObject.getInt("cateId"));
                                item.setJumpType(jsonObject.getInt("jumpType"));
                                item.setItemType(0);
                                mainPageTwoList.add(item);
                            }

                            if (listTwo.length() % 4 > 0) {
                                for (int i = 0; i < (4 - listTwo.length() % 4); i++) {
                                    ItemMainPage item = new ItemMainPage();
                                    item.setItemType(1);
                                    mainPageTwoList.add(item);
                                }
                            }
                            LinearLayout.LayoutParams paramsTwo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            paramsTwo.height = ((mainPageTwoList.size() + 1) / 4) * DensityUtil.dip2px(81);
                            gvMainPageListTwo.setLayoutParams(paramsTwo);

                            adapterTwo.notifyDataSetChanged();

                            for (int i = 0; i < listThree.length(); i++) {
                                ItemMainPage item = new ItemMainPage();
                                JSONObject jsonObject = listThree.getJSONObject(i);
                                item.setImageUrl(jsonObject.getString("pic"));
                                item.setTextName(jsonObject.getString("cateName"));
                                item.setOtherInfo(jsonObject.getString("otherInfo"));
                                item.setKeyWord(jsonObject.getString("keyWord"));
                                item.setCateId(jsonObject.getInt("cateId"));
                                item.setJumpType(jsonObject.getInt("jumpType"));
                                item.setItemType(0);
                                mainPageThreeList.add(item);
                            }

                            if (listThree.length() % 4 > 0) {
                                for (int i = 0; i < (4 - listThree.length() % 4); i++) {
                                    ItemMainPage item = new ItemMainPage();
                                    item.setItemType(1);
                                    mainPageThreeList.add(item);
                                }
                            }
                            LinearLayout.LayoutParams paramsThree = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            paramsThree.height = ((mainPageThreeList.size() + 1) / 4) * DensityUtil.dip2px(81);
                            gvMainPageListThree.setLayoutParams(paramsThree);

                            adapterThree.notifyDataSetChanged();

                            // A fresh list each time, read by initDisplay at the end of this
                            // handler and by the fixed-image listeners at click time.
                            mainPageDisplayList = new ArrayList<>();
                            for (int i = 0; i < displayArray.length(); i++) {
                                JSONObject jsonObject = displayArray.getJSONObject(i);
                                ItemMainPageDisplay itemDisplay = new ItemMainPageDisplay();
                                itemDisplay.setPositionId(jsonObject.getInt("position_id"));
                                itemDisplay.setName(jsonObject.getString("name"));
                                itemDisplay.setItemType(jsonObject.getInt("itemType"));
                                itemDisplay.setImageUrl(jsonObject.getString("pic"));
                                // outLinkOrId is stored as outLink, and jump reads it as a URL,
                                // vendor id, keyword or product id depending on itemType.
                                itemDisplay.setOutLink(jsonObject.getString("outLinkOrId"));
                                mainPageDisplayList.add(itemDisplay);
                            }
                            // The three "more" arrays are joined into one list and padded once
                            // over the total. Example: 3 + 2 + 4 = 9 items leave 9 % 4 = 1, so 3
                            // blanks make 12.
                            mainMoreList = new ArrayList<>();
                            for (int i = 0; i < moreListOne.length(); i++) {
                                JSONObject jsonObject = moreListOne.getJSONObject(i);
                                ItemMainPage item = new ItemMainPage();
                                item.setImageUrl(jsonObject.getString("pic"));
                                item.setTextName(jsonObject.getString("cateName"));
                                item.setOtherInfo(jsonObject.getString("otherInfo"));
                                item.setKeyWord(jsonObject.getString("keyWord"));
                                item.setCateId(jsonObject.getInt("cateId"));
                                item.setJumpType(jsonObject.getInt("jumpType"));
                                item.setItemType(0);
                                mainMoreList.add(item);
                            }
                            for (int i = 0; i < moreListTwo.length(); i++) {
                                JSONObject jsonObject = moreListTwo.getJSONObject(i);
                                ItemMainPage item = new ItemMainPage();
                                item.setImageUrl(jsonObject.getString("pic"));
                                item.setTextName(jsonObject.getString("cateName"));
                                item.setOtherInfo(jsonObject.getString("otherInfo"));
                                item.setKeyWord(jsonObject.getString("keyWord"));
                                item.setCateId(jsonObject.getInt("cateId"));
                                item.setJumpType(jsonObject.getInt("jumpType"));
                                item.setItemType(0);
                                mainMoreList.add(item);
                            }
                            for (int i = 0; i < moreListThree.length(); i++) {
                                JSONObject jsonObject = moreListThree.getJSONObject(i);
                                ItemMainPage item = new ItemMainPage();
                                item.setImageUrl(jsonObject.getString("pic"));
                                item.setTextName(jsonObject.getString("cateName"));
                                item.setOtherInfo(jsonObject.getString("otherInfo"));
                                item.setKeyWord(jsonObject.getString("keyWord"));
                                item.setCateId(jsonObject.getInt("cateId"));
                                item.setJumpType(jsonObject.getInt("jumpType"));
                                item.setItemType(0);
                                mainMoreList.add(item);
                            }
                            if (mainMoreList.size() % 4 > 0) {
                                int blankSize = 4 - mainMoreList.size() % 4;
                                for (int i = 0; i < blankSize; i++) {
                                    ItemMainPage item = new ItemMainPage();
                                    item.setItemType(1);
                                    mainMoreList.add(item);
                                }
                            }
                            // Runs last, because it reads the mainPageDisplayList assigned just
                            // above.
                            initDisplay();
                        } else {
                            ToastUtils.showMessage(data.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    // Catches the UTF-8 decoding error, JSON errors and anything thrown while
                    // updating views, and only logs them, so the user sees no error.
                    Logger.e("getMainPageInfo error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
