/*
 * Reads the installed versionName of this app's package and only logs it. No network request is
 * made, and a failed lookup is logged rather than thrown.
 */
package com.valdemex.fangka.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本更新检查：应用中没有配置更新服务地址，只记录当前安装的版本
 */
public class UpdateRelated {

    public static void updateCheck(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Logger.i("UpdateRelated", "当前版本=" + version + "，未配置更新服务");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("UpdateRelated", "get version error=" + e);
        }
    }
}
