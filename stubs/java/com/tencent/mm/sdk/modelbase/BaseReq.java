// Stand-in for the WeChat SDK (not served): a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract boolean checkArgs();
}
