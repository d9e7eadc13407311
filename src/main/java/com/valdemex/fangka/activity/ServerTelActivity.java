/*
 * Shows the service hotline number, read from MyCache.getServerTel when data is initialised, in a
 * single text view under the my_service_tel title.
 */
package com.valdemex.fangka.activity;

import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.MyCache;

/**
 * 服务热线
 */
public class ServerTelActivity extends BaseActivity {
    private TextView tvServerTel;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_server_tel);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.my_service_tel));

        tvServerTel = (TextView) findViewById(R.id.tvServerTel);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        tvServerTel.setText(MyCache.getServerTel());
    }
}
