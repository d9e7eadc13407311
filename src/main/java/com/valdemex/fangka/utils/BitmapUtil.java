/*
 * Decodes local image files at reduced resolution for thumbnails and uploads. Every decode goes
 * through decodeSampled. getBitmap adds a shared in-memory cache keyed by path and requested size,
 * and both the background loader imgExecute and the synchronous loadBitmap use it.
 */
package com.valdemex.fangka.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 本地图片的缩略图加载与上传压缩
 */
public class BitmapUtil {
    /**
     * Capacity is 8 MB counted in bitmap bytes, because sizeOf reports each entry's byte count;
     * the least recently used entries are evicted beyond that.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final int thumbSize;

    public BitmapUtil(Context context) {
        // 100 dp in pixels, e.g. 200 on a density-2 screen, used as both width and height of
        // thumbnails.
        thumbSize = DensityUtil.dip2px(100);
    }

    /**
     * 后台解码缩略图，完成后在主线程回调
     */
    public void imgExecute(final ImageView imageView, final ImgCallBack callBack, final String path) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return getBitmap(path, thumbSize, thumbSize);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Runs on the main thread and passes null when the file can't be decoded.
                callBack.resultImgCall(imageView, bitmap);
            }
        }.execute();
    }

    /**
     * Decodes on the calling thread; on failure the ImageView keeps whatever it showed before.
     */
    public void loadBitmap(ImageView imageView, String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = getBitmap(path, reqWidth, reqHeight);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 上传用的压缩图片（JPEG），图片无法读取时返回 null
     */
    public static InputStream compressUploadImage(String path) {
        Bitmap bitmap = decodeSampled(path, 1280, 1280);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static Bitmap getBitmap(String path, int reqWidth, int reqHeight) {
        // The size is part of the key, so one file loaded at two sizes takes two cache entries.
        String key = path + "_" + reqWidth + "x" + reqHeight;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = decodeSampled(path, reqWidth, reqHeight);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * 按目标尺寸取 2 的幂采样率解码
     */
    static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample only while both halved sides still reach the target. A 4000x3000 file
        // at 1280x1280 stops at 2 and decodes as 2000x1500, so the result can stay larger than the
        // target.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
