/*
 * Opens the page given by the linkUrl intent extra in a WebView titled by the title extra, with
 * JavaScript enabled.
 */
package com.valdemex.fangka.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;

/**
 * 统一的网页加载 webView
 */
public class WebActivity extends BaseActivity{
    private WebView wvMain;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web);
    }

    @Override
    public void initViews() {
        wvMain = (WebView) findViewById(R.id.wvMain);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        initTitle(getIntent().getStringExtra("title"));
        wvMain.loadUrl(getIntent().getStringExtra("linkUrl"));
        wvMain.getSettings().setJavaScriptEnabled(true);
        wvMain.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps followed links
                // inside this screen instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
