package com.valdemex.fangka.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;

/**
 * 图片详情
 */
public class PhotoViewActivity extends BaseActivity {
    private static final String PIC_PATH = "picPath";
    ImageView ivPhotoDetail;
    private String picPath;

    /**
     * Starting from a non-activity context would need FLAG_ACTIVITY_NEW_TASK, which this helper
     * does not add.
     */
    public static void launch(Context context, String picPath) {
        context.startActivity(new Intent(context, PhotoViewActivity.class)
                .putExtra(PIC_PATH, picPath)
        );
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_photo_view);
    }

    @Override
    public void initViews() {
        ivPhotoDetail = (ImageView) findViewById(R.id.ivPhotoDetail);
    }

    @Override
    public void initListeners() {
        ivPhotoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        picPath = getIntent().getStringExtra(PIC_PATH);
        // With no path, the image view stays empty but tapping it still closes the screen.
        if (picPath != null) {
            ImageLoader.getInstance().displayImage(
                    picPath, ivPhotoDetail);
        }
    }
}
