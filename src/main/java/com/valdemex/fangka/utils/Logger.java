/*
 * Thin wrappers over android.util.Log at info and error level. The one-argument forms use the
 * fixed tag "fangka" and the two-argument forms use the caller's tag.
 */
package com.valdemex.fangka.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class Logger {
    private static final String TAG = "fangka";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
