/*
 * Shows one local image full screen and lets the user ask to delete it. The image path comes
 * either from the "picList" extra indexed by "position", or from the "picPath" extra. A
 * confirmation dialog is built once in initData and only shown from clickBack. Confirming sends
 * the position back to the caller as the activity result and closes the screen. The caller does
 * the actual deletion.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ViewHolder;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;

import java.util.List;

/**
 * 图片详情
 */
public class PhotoDetailsActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivPhotoDetail;
    private TextView tvContent;
    private Button btnPositive;

    private Button btnNegative;
    private List<String> list;
    DialogPlus dialogPlus;
    private int position;
    private String picPath;
    private int pos;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_photo_details);
    }

    @Override
    public void initViews() {
        ivPhotoDetail = (ImageView) findViewById(R.id.ivPhotoDetail);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
        // The default of -1 means the caller must pass a valid "position" whenever it passes
        // "picList", because the index is used directly on the list.
        position = getIntent().getIntExtra("position", -1);
        list = getIntent().getStringArrayListExtra("picList");
        if (list != null) {
            ImageLoader.getInstance().displayImage("file://" + list.get(position), ivPhotoDetail);
        }
        picPath = getIntent().getStringExtra("picPath");
        // This is checked after the list, so when both extras are present the single "picPath"
        // image replaces the list image.
        if (picPath != null) {
            ImageLoader.getInstance().displayImage("file://" + picPath, ivPhotoDetail);
        }

        // The dialog is built from the shared dialog_base layout. Its text and buttons are then
        // relabelled below as a delete confirmation, and both buttons route to this activity's
        // onClick.
        Holder holder = new ViewHolder(R.layout.dialog_base);
        dialogPlus = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setGravity(Gravity.CENTER)
                .setContentBackgroundResource(R.drawable.button_background_white)
                .create();
        tvContent = (TextView) dialogPlus.getHolderView().findViewById(R.id.tvContent);

        btnPositive = (Button) dialogPlus.getHolderView().findViewById(R.id.btnPositive);
        btnNegative = (Button) dialogPlus.getHolderView().findViewById(R.id.btnNegative);
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);

        tvContent.setText(getString(R.string.activities_delete_photo));
        btnPositive.setText(getString(R.string.activities_delete));
        btnNegative.setText(R.string.cancel);
    }

    /**
     * Tapping the image closes the screen without returning a result.
     */
    public void clickImg(View v) {
        finish();
    }

    /**
     * The back action does not leave the screen directly; it asks for delete confirmation first.
     */
    public void clickBack(View v) {
        dialogTip();
    }

    private void dialogTip() {
        dialogPlus.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPositive:
                Intent intent = new Intent();
                // The caller receives the same index it sent in "position", so it knows which list
                // entry to remove.
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btnNegative:
                dialogPlus.dismiss();
                break;
            default:
                break;
        }
    }


}
