/*
 * Points-explanation screen that only inflates its layout and sets its title; it registers no
 * listeners and loads no data.
 */
package com.valdemex.fangka.activity;

import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;

public class MinePointExplanationActivity extends BaseActivity {
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mine_point_explanation);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.mine_point_explanation));
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }
}
