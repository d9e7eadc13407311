/*
 * Shows one vendor's screen as three swipeable pages (goods, evaluations and shop), with a tab bar
 * of three clickable layouts above a ViewPager. Tapping a tab runs onClick, which turns every tab
 * label black through resetMenu, colours the chosen label blue and moves the pager to the matching
 * index 0, 1 or 2. The pager adapter hands out the three fragment instances held in fields, so
 * those fields must be set before the pager asks for a page. The title comes from the vendorName
 * intent extra.
 */
package com.valdemex.fangka.activity;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseFragment;
import com.valdemex.fangka.common.BaseFragmentActivity;
import com.valdemex.fangka.fragment.VendorEvaluateFragment;
import com.valdemex.fangka.fragment.VendorGoodsFragment;
import com.valdemex.fangka.fragment.VendorShopFragment;

public class VendorActivity extends BaseFragmentActivity implements View.OnClickListener{

    private TextView tvGoods;
    private TextView tvEvaluate;
    private TextView tvShop;
    private RelativeLayout rlGoods;
    private RelativeLayout rlEvaluate;
    private RelativeLayout rlShop;

    private ViewPager vpVendor;
    private VendorGoodsFragment vendorGoodsFragment;
    private VendorEvaluateFragment vendorEvaluateFragment;
    private VendorShopFragment vendorShopFragment;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_vendor);
    }

    @Override
    public void initViews() {
        rlGoods = (RelativeLayout) findViewById(R.id.rlGoods);
        rlEvaluate = (RelativeLayout) findViewById(R.id.rlEvaluate);
        rlShop = (RelativeLayout) findViewById(R.id.rlShop);
        tvGoods = (TextView) findViewById(R.id.tvGoods);
        tvEvaluate = (TextView) findViewById(R.id.tvEvaluate);
        tvShop = (TextView) findViewById(R.id.tvShop);
        // initViewPager calls onClick, which recolours tvGoods, tvEvaluate and tvShop, so those
        // text views must be found before this call.
        initViewPager();
    }

    @Override
    public void initListeners() {
        rlGoods.setOnClickListener(this);
        rlEvaluate.setOnClickListener(this);
        rlShop.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // vendorName is supplied by the caller's intent, as VendorCollectActivity does when one of
        // its rows is tapped.
        initTitle(getIntent().getStringExtra("vendorName"));
        vendorShopFragment = new VendorShopFragment();
        vendorEvaluateFragment = new VendorEvaluateFragment();
        vendorGoodsFragment = new VendorGoodsFragment();
    }

    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading).showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading).build();

    private void initViewPager() {
        vpVendor = (ViewPager) findViewById(R.id.vpVendor);
        VendorPageAdapter pageAdapter = new VendorPageAdapter(getSupportFragmentManager());
        vpVendor.setAdapter(pageAdapter);
        // Selecting the goods tab here makes page 0 with a blue goods label the starting state.
        onClick(rlGoods);
        // Keeps one page on each side of the current one alive, so while page 1 is shown both
        // other pages stay loaded.
        vpVendor.setOffscreenPageLimit(1);
    }

    @Override
    public void onClick(View v) {
        // Clearing all three colours first leaves exactly one blue label once the matching case
        // runs; an id matching no case leaves all of them black and the page unchanged.
        resetMenu();
        switch (v.getId()){
            case R.id.rlGoods:
                tvGoods.setTextColor(getResources().getColor(R.color.finish_order_submit_blue));
                vpVendor.setCurrentItem(0);
                break;
            case R.id.rlEvaluate:
                tvEvaluate.setTextColor(getResources().getColor(R.color.finish_order_submit_blue));
                vpVendor.setCurrentItem(1);
                break;
            case R.id.rlShop:
                tvShop.setTextColor(getResources().getColor(R.color.finish_order_submit_blue));
                vpVendor.setCurrentItem(2);
                break;
        }
    }
    /**
     * 将底部的menu全部恢复为黑色
     */
    private void resetMenu(){
        tvEvaluate.setTextColor(getResources().getColor(R.color.black));
        tvGoods.setTextColor(getResources().getColor(R.color.black));
        tvShop.setTextColor(getResources().getColor(R.color.black));
    }

    private class VendorPageAdapter extends FragmentPagerAdapter{
        public VendorPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map to the fields as 0 goods, 1 evaluate and 2 shop, the same indices
            // onClick uses, and the same instances are returned on every call.
            BaseFragment fragment = null;
            switch (position){
                case 0:
                    fragment = vendorGoodsFragment;
                    break;
                case 1:
                    fragment = vendorEvaluateFragment;
                    break;
                case 2:
                    fragment = vendorShopFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // With three pages the adapter only asks for positions 0 to 2, so the null starting
            // value is always replaced.
            return 3;
        }
    }
}
