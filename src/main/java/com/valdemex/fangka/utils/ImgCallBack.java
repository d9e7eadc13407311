package com.valdemex.fangka.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 回调图片加载以后，显示完以后的UI
 */
public interface ImgCallBack {
    // 返回图片显示完以后的ImageView
    void resultImgCall(ImageView imageview, Bitmap bitmap);
}
