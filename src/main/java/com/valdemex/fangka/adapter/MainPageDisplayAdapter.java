/*
 * Pages are created on demand as new ImageViews, loaded from each item's image URL, and removed
 * again when the pager destroys them. instantiateItem returns the view itself as the page key, so
 * isViewFromObject only has to compare the two by identity. The click handler reads the item at
 * the captured position only when a tap happens. onBannerClick has an empty body here, so a tap
 * has no effect unless a subclass overrides it.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemMainPageDisplay;

import java.util.List;

/**
 * Banner pager. Each page is a full-size image, and a tap passes the item's type, link and name to
 * onBannerClick.
 */
public class MainPageDisplayAdapter extends PagerAdapter {
    private List<ItemMainPageDisplay> displayList;
    private Context context;
    DisplayImageOptions options;

    public MainPageDisplayAdapter(Context context, List list) {
        this.context = context;
        this.displayList = list;

        // Images are cached in memory and on disk and decoded as RGB_565. The same icon_loading
        // drawable is shown while loading, after a failure and when the URL is empty.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                // 设置图片的解码类型
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.icon_loading)
                .showImageOnFail(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.icon_loading).build();
    }

    @Override
    public int getCount() {
        return displayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A fresh ImageView is built for every page, with no recycling. FIT_XY stretches each
        // image to fill the page and ignores its aspect ratio.
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(displayList.get(position).getImageUrl(), view, options);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBannerClick(displayList.get(position).getItemType(), displayList.get(position).getOutLink(), displayList.get(position).getName());
            }
        });
        return view;
    }

    protected void onBannerClick(int itemType, String outLink, String name) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem added and returned as the page object.
        container.removeView((View) object);
    }
}
