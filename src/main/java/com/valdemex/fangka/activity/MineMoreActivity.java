/*
 * A settings screen with four rows, all routed through one onClick by view id. The rows open the
 * feedback screen, the change-password screen, an about page in WebActivity, or a confirm dialog
 * that clears the app's internal cache. initData builds that dialog once and shows the current
 * cache size. Confirming clears the cache and reads the size again so the label updates.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ViewHolder;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.CacheUtils;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.MyCache;

/**
 * 更多
 */
public class MineMoreActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlMineOpinion, rlClearCache, rlChangePassword, rlAboutUs;
    private TextView tvVersion, tvCache;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mine_more);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.more));
        rlMineOpinion = (RelativeLayout) findViewById(R.id.rlMineOpinion);
        rlClearCache = (RelativeLayout) findViewById(R.id.rlClearCache);
        rlChangePassword = (RelativeLayout) findViewById(R.id.rlChangePassword);
        rlAboutUs = (RelativeLayout) findViewById(R.id.rlAboutUs);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvCache = (TextView) findViewById(R.id.tvCache);
    }

    @Override
    public void initListeners() {
        rlMineOpinion.setOnClickListener(this);
        rlChangePassword.setOnClickListener(this);
        rlClearCache.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The version label is fixed text, not read from the installed package.
        tvVersion.setText("v1.3");

        // The dialog is built here because the clear-cache row calls show on it.
        initCacheDialog();
        getCache();
    }

    private void getCache() {
        try {
            // The size is computed from getCacheDir. If that throws, the exception is logged and
            // the label keeps its previous text.
            tvCache.setText(CacheUtils.getCacheSize(getCacheDir()));
        } catch (Exception e) {
            Logger.e("get cache error=" + e);
        }
    }

    /**
     * Null until initCacheDialog runs; then built once and reused for every clear-cache tap.
     */
    private DialogPlus dialogPlus;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlMineOpinion:
                startActivity(new Intent(context, AdviceActivity.class));
                break;
            case R.id.rlClearCache:
                dialogPlus.show();
                break;

            case R.id.rlChangePassword:
                startActivity(new Intent(context, ChangePasswordActivity.class));
                break;
            case R.id.rlAboutUs:
                Intent intent = new Intent();
                // The about page URL comes from MyCache and is loaded by WebActivity under the
                // about-us title.
                intent.putExtra("linkUrl", MyCache.getAboutUs());
                intent.putExtra("title", getString(R.string.about_us));
                intent.setClass(context, WebActivity.class);
                context.startActivity(intent);
                break;
        }
    }

    private void initCacheDialog(){
        // The dialog content comes from dialog_base, and its three views are found through
        // getHolderView after create.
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
            public void onClick(View v) {
                // The cache is cleared before getCache so the label shows the size after cleaning;
                // only then is the dialog closed.
                CacheUtils.cleanInternalCache(context);
                getCache();
                dialogPlus.dismiss();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPlus.dismiss();
            }
        });
        tvContent.setText(getString(R.string.decide_clear_cache));
        btnPositive.setText(getString(R.string.ok));
        btnNegative.setText(R.string.cancel);
    }
}
