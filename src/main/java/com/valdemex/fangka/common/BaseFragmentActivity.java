/*
 * Base for screens built on FragmentActivity. onCreate assigns context, then calls setContentView,
 * initViews, initListeners and initData in that order. Only the plain title bar helper is offered
 * here.
 */
package com.valdemex.fangka.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.valdemex.fangka.R;

/**
 * 含 Fragment 页面的基类，钩子顺序与 BaseActivity 相同
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView();
        initViews();
        initListeners();
        initData();
    }

    public abstract void setContentView();

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initData();

    /**
     * 设置标题，返回键关闭页面
     */
    public void initTitle(String title) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        // Requires llBack in the subclass layout; tapping it finishes the activity.
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
