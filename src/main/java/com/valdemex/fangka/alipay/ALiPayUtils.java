/*
 * Starts an Alipay payment on a new background thread and reports the outcome on the main thread
 * through exactly one of three callbacks. submit builds the order string from tradeNo and amount,
 * then runs the blocking PayTask.payV2 off the UI thread. It reads resultStatus from the returned
 * map and posts the choice of callback to a main-looper Handler. The context passed in must be an
 * Activity, because it is cast for PayTask.
 */
package com.valdemex.fangka.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.valdemex.fangka.utils.Logger;

import java.util.Map;

/**
 * 支付宝支付：后台调起支付，在主线程回调支付结果
 */
public class ALiPayUtils {
    private Context context;
    private String tradeNo;
    private String amount;
    private PaySucceed paySucceed;
    private PayAffirm payAffirm;
    private PayDefeated payDefeated;

    public ALiPayUtils(Context context, String tradeNo, String amount, PaySucceed paySucceed,
                       PayAffirm payAffirm, PayDefeated payDefeated) {
        this.context = context;
        this.tradeNo = tradeNo;
        this.amount = amount;
        this.paySucceed = paySucceed;
        this.payAffirm = payAffirm;
        this.payDefeated = payDefeated;
    }

    public void submit() {
        // Example: tradeNo 123 and amount 0.01 give out_trade_no=123&total_amount=0.01.
        final String orderInfo = "out_trade_no=" + tradeNo + "&total_amount=" + amount;
        // Bound to the main looper rather than the caller's thread, so callbacks run on the UI
        // thread wherever submit is called from.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo, true);
                final String status = result.get("resultStatus");
                Logger.i("ALiPayUtils", "pay result=" + result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calling equals on the constant tolerates a null status, which, like any
                        // unlisted value, falls through to onDefeated.
                        if ("9000".equals(status)) {
                            // 支付成功
                            paySucceed.onSuccess();
                        } else if ("8000".equals(status)) {
                            // 支付结果确认中
                            payAffirm.onAffirm();
                        } else {
                            // 支付失败或取消
                            payDefeated.onDefeated();
                        }
                    }
                });
            }
        }).start();
    }

    public interface PaySucceed {
        void onSuccess();
    }

    public interface PayAffirm {
        void onAffirm();
    }

    public interface PayDefeated {
        void onDefeated();
    }
}
