/*
 * Invisible entry point for WeChat SDK callbacks. It hands the launching intent to the SDK, turns
 * a payment response into a WXItem posted on RxBus, and then closes itself.
 */
package com.valdemex.fangka.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.RxBus;

/**
 * 微信支付结果页：把支付结果转成 WXItem 发给 RxBus（WXRxBus 订阅），然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        // handleIntent returns false for an intent the SDK can't handle, so the activity closes
        // instead of staying open and empty.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest callback.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // 只处理支付结果，微信发来的请求直接关闭
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.i("WXPayEntryActivity", "pay errCode=" + resp.errCode);
        int id;
        // ERR_OK maps to 2, user cancel maps to 0, and every other code maps to 1.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                id = 2;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                id = 0;
                break;
            default:
                id = 1;
                break;
        }
        // Posted before finish. RxBus keeps no past events, so only listeners already subscribed
        // receive the result.
        RxBus.getDefault().post(new WXItem(id));
        finish();
    }
}
