/*
 * Shows a web page whose URL and title come from the launching intent's "linkUrl" and "title"
 * extras. An apply button opens MerchantsEnterActivity with that same intent's "id". Links
 * followed inside the page load in this WebView instead of leaving the screen.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;

/**
 * 招商详情，可申请入驻
 */
public class MerchantsDetailActivity extends BaseActivity implements View.OnClickListener {
    private WebView wvMain;
    private Button btnApply;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_merchants_detail);
    }

    @Override
    public void initViews() {
        wvMain = (WebView) findViewById(R.id.wvMain);
        btnApply = (Button) findViewById(R.id.btnApply);
    }

    @Override
    public void initListeners() {
        btnApply.setOnClickListener(this);
    }

    @Override
    public void initData() {
        initTitle(getIntent().getStringExtra("title"));
        // JavaScript is turned on before the first load so the page's scripts run.
        wvMain.getSettings().setJavaScriptEnabled(true);
        wvMain.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps navigation inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        wvMain.loadUrl(getIntent().getStringExtra("linkUrl"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnApply:
                Intent intent = new Intent(context, MerchantsEnterActivity.class);
                // The id is passed through as a string and is null if the launching intent had
                // none.
                intent.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent);
                break;
        }
    }
}
