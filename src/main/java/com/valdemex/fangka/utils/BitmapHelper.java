/*
 * Two image helpers. One shrinks an image file in place by decoding it at a reduced sample size
 * through BitmapUtil.decodeSampled and rewriting it as JPEG. The other crops a bitmap to a centred
 * circle.
 */
package com.valdemex.fangka.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩与圆形裁剪
 */
public class BitmapHelper {
    private static final int MAX_SIDE = 1280;

    /**
     * 把图片文件缩小到最长边不超过 1280 并以 JPEG 覆盖保存
     */
    public static void compressBitmap(String path) {
        Bitmap bitmap = BitmapUtil.decodeSampled(path, MAX_SIDE, MAX_SIDE);
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // Opened only after decoding, because opening the stream truncates the same file that
            // was just read.
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Logger.e("compressBitmap error=" + e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 从中心裁出圆形图片（头像）
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The circle is drawn first and SRC_IN is set afterwards, so the bitmap is kept only where
        // the circle has pixels and the corners stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the square crop: a 400x300 source gives size 300, left 50 and top 0, so source
        // columns 50 to 350 are used.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
