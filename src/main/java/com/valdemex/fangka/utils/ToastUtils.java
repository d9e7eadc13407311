/*
 * Shows a short toast through the application context, so no Activity is needed;
 * BaseApplication.instance must already be set.
 */
package com.valdemex.fangka.utils;

import android.widget.Toast;

import com.valdemex.fangka.common.BaseApplication;

/**
 * 提示工具
 */
public class ToastUtils {

    public static void showMessage(String msg) {
        Toast.makeText(BaseApplication.instance, msg, Toast.LENGTH_SHORT).show();
    }
}
