/*
 * Checks whether external storage is mounted, and builds a File under a folder on it, creating the
 * folder when it is missing. Only the folder is created; the returned File itself is not.
 */
package com.valdemex.fangka.utils;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储文件工具
 */
public class MyFileUtil {

    public static boolean isSDCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 在外部存储的 relativeDir 目录下建文件（目录不存在时创建）
     */
    public static File createCacheLocalFile(String fileName, String relativeDir) {
        File dir = new File(Environment.getExternalStorageDirectory(), relativeDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }
}
