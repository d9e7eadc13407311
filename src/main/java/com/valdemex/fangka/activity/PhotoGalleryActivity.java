/*
 * Shows a swipeable gallery of images from the "photoUrl" extra, opening at the page given by
 * "position" (default 0). GalleryPagerAdapter builds one ImageView per page and loads its URL
 * through ImageLoader. Tapping a page calls the adapter's finishActivity hook. The anonymous
 * subclass made in initData overrides that hook to close this activity, which ties the adapter's
 * tap handling to the activity's lifetime.
 */
package com.valdemex.fangka.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;

import java.util.List;

public class PhotoGalleryActivity extends BaseActivity {

    private List<String> photoUrlList;
    private int position;
    private ViewPager vpGallery;

    // 显示选项
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading)
            .showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading)
            .build();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_photo_gallery);
    }

    @Override
    public void initViews() {
        vpGallery = (ViewPager) findViewById(R.id.vpGallery);
        setContentView(vpGallery);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
        photoUrlList = getIntent().getStringArrayListExtra("photoUrl");
        position = getIntent().getIntExtra("position", 0);
        // The adapter's tap hook is overridden here because the static nested adapter holds no
        // reference to the activity.
        vpGallery.setAdapter(new GalleryPagerAdapter(context, photoUrlList) {
            @Override
            protected void finishActivity() {
                PhotoGalleryActivity.this.finish();
            }
        });

        // Set after the adapter is attached, so the pager has pages to move to.
        vpGallery.setCurrentItem(position);
    }

    /**
     * Pager adapter whose pages are the views themselves. instantiateItem returns the ImageView it
     * adds, destroyItem removes that same object, and isViewFromObject matches by identity.
     */
    static class GalleryPagerAdapter extends PagerAdapter {
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .build();

        private Context context;
        private List<String> photoUrlList;

        public GalleryPagerAdapter(Context context, List<String> photoUrlList) {
            this.context = context;
            this.photoUrlList = photoUrlList;
        }

        /**
         * Does nothing in the base class; subclasses override it to react to a page tap.
         */
        protected void finishActivity() {

        }

        @Override
        public int getCount() {
            return photoUrlList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView photoView = new ImageView(context);
            photoView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
            // Loads the URL as given, without adding a scheme, using this adapter's own default
            // options.
            ImageLoader.getInstance().displayImage(
                    photoUrlList.get(position),
                    photoView, options);

            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }
    }
}
