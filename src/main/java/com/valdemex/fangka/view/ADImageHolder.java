/*
 * Page holder for a ConvenientBanner: createView builds one stretched ImageView per page, and
 * UpdateUI loads the item's image URL into it through Universal Image Loader.
 */
package com.valdemex.fangka.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemMainPageDisplay;

/**
 * 首页轮播图的一页
 */
public class ADImageHolder implements Holder<ItemMainPageDisplay> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // Kept in a field because UpdateUI draws into it, so createView must run first.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, ItemMainPageDisplay data) {
        // Caches in memory and on disk, and shows the same loading drawable while loading, on
        // failure and for an empty URL; the options are rebuilt on every call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.icon_loading)
                .showImageOnFail(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.icon_loading).build();
        ImageLoader.getInstance().displayImage(data.getImageUrl(), imageView, options);
    }
}
