/*
 * Each instance subscribes to WXItem events on the shared RxBus when it is created, routes the
 * first event's id to one of the abstract callbacks that a subclass implements, and then
 * unsubscribes.
 */
package com.valdemex.fangka.wxapi;

import com.valdemex.fangka.utils.RxBus;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 微信支付订阅回调事件
 */
public abstract class WXRxBus {

    // 创建对象时监听事件，收到一次后取消订阅
    private Subscription rxSubscription = RxBus.getDefault().toObservable(WXItem.class).subscribe(new Action1<WXItem>() {
        @Override
        public void call(WXItem wxItem) {
            // An id of 0 calls cancel, 1 calls fail and 2 calls success; any other id calls
            // nothing.
            switch (wxItem.getId()) {
                case 0:
                    //取消支付
                    cancel();
                    break;
                case 1:
                    //支付失败
                    fail();
                    break;
                case 2:
                    // 支付成功
                    success();
                    break;
                default:
                    break;
            }
            // This runs for every id, including unmatched ones, so only the first event is ever
            // handled.
            if (!rxSubscription.isUnsubscribed()) {
                rxSubscription.unsubscribe();
            }
        }
    });

    public abstract void success();

    public abstract void fail();

    public abstract void cancel();

}
