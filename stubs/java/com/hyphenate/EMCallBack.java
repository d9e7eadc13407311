// Stand-in for the Hyphenate (Easemob) chat SDK (not served): the answer to a call such as login.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
