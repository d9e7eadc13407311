/*
 * Base for the app's screens. onCreate stores the activity as context and then runs four subclass
 * hooks in a fixed order, so views can be looked up in initViews because setContentView has
 * already run, and initData runs after listeners are attached. The initTitle overloads wire a
 * shared title bar and expect tvTitle and llBack in the layout; the button variants also need
 * tvTitleButton or ivTitleButton. closeKeyboard hides the soft keyboard for whichever view has
 * focus.
 */
package com.valdemex.fangka.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdemex.fangka.R;

/**
 * 所有页面的基类：依次调用 setContentView()、initViews()、initListeners()、initData()，
 * 并提供公共标题栏（include_title_bar）
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;
    /**
     * Evaluated per instance, so it holds the concrete subclass's simple name.
     */
    protected String TAG = getClass().getSimpleName();
    // 标题栏右侧的文字按钮、图片按钮和编辑按钮
    protected TextView tvTitleButton;
    protected ImageView ivTitleButton;
    protected TextView tvTitleEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks run, so all four can use it.
        context = this;
        setContentView();
        initViews();
        initListeners();
        initData();
    }

    /**
     * A no-argument hook, separate from the framework's setContentView(int). It runs first and has
     * to set the layout before initViews and initTitle search it.
     */
    public abstract void setContentView();

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initData();

    /**
     * 设置标题，返回键关闭页面
     */
    public void initTitle(String title) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置标题和右侧文字按钮
     */
    public void initTitle(String title, String buttonText) {
        // The base overload runs first, so the title and back control are wired before the button
        // is shown.
        initTitle(title);
        tvTitleButton = (TextView) findViewById(R.id.tvTitleButton);
        tvTitleButton.setText(buttonText);
        // Only this overload assigns tvTitleButton; otherwise the field stays null.
        tvTitleButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题和右侧图片按钮
     */
    public void initTitle(String title, int drawableRes) {
        initTitle(title);
        ivTitleButton = (ImageView) findViewById(R.id.ivTitleButton);
        ivTitleButton.setImageResource(drawableRes);
        ivTitleButton.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭软键盘
     */
    public void closeKeyboard() {
        // Null when no view has focus, and then nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
