/*
 * Logs the user out: marks the state as logged out, wipes account data (settings stay), shows a
 * notice and restarts at the main screen with the old task cleared.
 */
package com.valdemex.fangka.utils;

import android.content.Intent;

import com.valdemex.fangka.R;
import com.valdemex.fangka.activity.MainActivity;
import com.valdemex.fangka.common.BaseApplication;

public class Login {
    // 登出，清除数据
    public static void logOff(){
        MyCache.setLoginState(false);
        MyCache.clear();
        ToastUtils.showMessage(BaseApplication.instance.getString(R.string.login_off_message));
        Intent intent = new Intent(BaseApplication.instance, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        BaseApplication.instance.startActivity(intent);
    }
}
