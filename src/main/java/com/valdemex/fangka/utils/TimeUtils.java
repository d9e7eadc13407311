/*
 * Time strings for request parameters and display, all taken from the device clock; the formatted
 * ones use the default time zone.
 */
package com.valdemex.fangka.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 当前 Unix 时间（秒），用于接口签名参数 time
     */
    public static String getTimeInSecond() {
        // Integer division drops the milliseconds: 1700000000999 ms becomes "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 物业接口的 time_stamp 参数
     */
    public static String getPropertyTime() {
        // Fourteen digits, year down to second, with no separators.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * 把服务器返回的发布时间（秒）格式化显示
     */
    public static String currentTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
