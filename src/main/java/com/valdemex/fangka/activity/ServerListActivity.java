/*
 * Shows three tabs of service records, each page a ServerListFragment built from one type code.
 * initViews binds the annotated views through ButterKnife. initData then colours the tabs, sets
 * the pager adapter and links the tab strip to the pager, which takes its labels from
 * getPageTitle.
 */
package com.valdemex.fangka.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.fragment.ServerListFragment;

/**
 * 我的服务：报修、服务、投诉三个列表
 */
public class ServerListActivity extends BaseActivity {
    @BindView(R.id.tlBase)
    TabLayout tlBase;
    @BindView(R.id.vpBase)
    ViewPager vpBase;

    /**
     * titles and types are matched by index; for example, position 1 shows "服务" and loads type
     * "2". Both arrays must stay the same length, since getCount reads types while getPageTitle
     * indexes titles.
     */
    private final String[] titles = {"报修", "服务", "投诉"};
    private final String[] types = {"1", "2", "3"};

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_server_list);
    }

    @Override
    public void initViews() {
        initTitle("我的服务");
        // tlBase and vpBase stay null until this bind call, so it must run before initData uses
        // them.
        ButterKnife.bind(this);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        // The first colour is used for unselected tabs and the second for the selected tab.
        tlBase.setTabTextColors(getResources().getColor(R.color.text_main_tab_gray), getResources().getColor(R.color.baseColor));
        vpBase.setAdapter(new ServerPageAdapter(getSupportFragmentManager()));
        // Called after setAdapter so the tabs are built from the adapter's page count and titles.
        tlBase.setupWithViewPager(vpBase);
    }

    private class ServerPageAdapter extends FragmentPagerAdapter {
        public ServerPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment yet for the position,
            // and each call creates a new fragment for that position's type.
            return ServerListFragment.newInstance(types[position]);
        }

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
