/*
 * Lets the user write a text post with up to six photos and upload it to the server as one
 * multipart POST. Photos come either from a gallery picker screen or from a camera capture
 * followed by the system crop screen. Their local file paths collect in picList, which
 * PhotosAdapter draws in the grid with a trailing "add" tile. Tapping the add tile opens
 * photoDialog to choose the source, and tapping a photo opens a detail screen that can hand back a
 * position to delete. picUri, locationPath and clickPosition are set before a capture starts and
 * read again when its result comes back.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.GetPhotoAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.BitmapHelper;
import com.valdemex.fangka.utils.BitmapUtil;
import com.valdemex.fangka.utils.DensityUtil;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.MyFileUtil;
import com.valdemex.fangka.utils.ToastUtils;
import com.valdemex.fangka.view.OkGridView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row positions in photoDialog's list, matching the order in which initData adds the two
     * strings to items; they are separate from the request codes below even where the values
     * coincide.
     */
    private static final int FROM_GALLERY = 0;// 从相册里获取
    private static final int FROM_CAMERA = 1; // 拍照

    // 请求裁剪图片
    private final static int PHOTO_REQUEST_CUT = 3;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: camera 1,
     * gallery 2, crop 3, delete 4.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;

    private static final int PHOTO_REQUEST_GALLERY = 2;

    private static final int PHOTO_REQUEST_DELETE = 4;

    private OkGridView gvPhoto;

    private Button btnShare;

    private EditText etContent;

    private PhotosAdapter photoAdapter;

    /**
     * Ordered local paths of the chosen photos; grid position i shows picList.get(i), and upload
     * part i is built from the same index.
     */
    private ArrayList<String> picList = new ArrayList<>();

    /**
     * Grid cell last tapped; equal to picList.size() when the add tile was tapped, which later
     * decides whether a cropped photo is appended or replaces an entry.
     */
    private int clickPosition;

    /**
     * Where the camera and crop screens write the image; set in photoDialog's handler and read
     * again in onActivityResult after the round trip.
     */
    private Uri picUri;

    private String locationPath;

    private List<String> items;

    DialogPlus dialogPlus;

    DialogPlus photoDialog;

    DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
        .cacheInMemory(true).build();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_share);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.activities_share));
        etContent = (EditText) findViewById(R.id.etContent);
        gvPhoto = (OkGridView) findViewById(R.id.gvPhoto);
        btnShare = (Button) findViewById(R.id.btnShare);
        btnShare.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recorded before branching so the photo dialog and the later crop result know
                // which cell started the flow.
                clickPosition = position;
                // The cell at index picList.size() exists only while the adapter adds the extra
                // tile, so this branch is the add tile; with 3 photos, position 3 opens the
                // dialog.
                if (position == picList.size()) {
                    photoDialog.show();
                } else {
                    // The detail screen gets the whole path list and the tapped index, and is
                    // expected to return a "position" extra that the PHOTO_REQUEST_DELETE case
                    // removes.
                    Intent intent = new Intent(context, PhotoDetailsActivity.class);
                    intent.putExtra("position", position);
                    intent.putStringArrayListExtra("picList", picList);
                    startActivityForResult(intent, PHOTO_REQUEST_DELETE);
                }

            }

        });
    }

    @Override
    public void initData() {
        photoAdapter = new PhotosAdapter();
        gvPhoto.setAdapter(photoAdapter);

        items = new ArrayList<>();
        items.add(getString(R.string.local_image)); // 从相册获取
        items.add(getString(R.string.take_a_picture)); // 拍照

        // Simple dialog whose only handled button, btnPositive, closes it; photoDialog's handler
        // also dismisses it.
        Holder holder = new com.orhanobut.dialogplus.ViewHolder(R.layout.dialog_base_positive);
        dialogPlus = DialogPlus.newDialog(this).setContentHolder(holder).setCancelable(true)
            .setGravity(Gravity.CENTER).setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {

                @Override
                public void onClick(DialogPlus dialog, View view) {
                    switch (view.getId()) {
                        case R.id.btnPositive:
                            dialogPlus.dismiss();
                            break;
                    }
                }
            }).create();

        // Bottom sheet listing the two photo sources; the row position picks the branch in the
        // switch below.
        photoDialog = DialogPlus.newDialog(context).setAdapter(new GetPhotoAdapter(context, items))
            .setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                    // The target file is named after the tapped cell, so with two photos already
                    // chosen, the add tile gives public2.jpg; it is created before either branch,
                    // though only the camera branch writes to it.
                    File file = MyFileUtil.createCacheLocalFile("public" + clickPosition + ".jpg",
                        "/yunbo/picture/public");
                    picUri = Uri.fromFile(file);
                    locationPath = file.getAbsolutePath();
                    Intent intent = new Intent();
                    switch (position) {
                        case FROM_GALLERY:
                            // 选择照片
                            intent.setClass(context, ImgFileListActivity.class);
                            // Passes the current photo count as a string so the picker screen can
                            // take it into account.
                            intent.putExtra("numPhoto", String.valueOf(picList.size()));
                            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                            break;
                        case FROM_CAMERA:
                            // 拍照，进行裁剪
                            intent.setAction("android.media.action.IMAGE_CAPTURE");
                            // Asks the camera to write the full image to picUri; onActivityResult
                            // then crops that same file.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
                            startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
                            break;
                    }

                    // Closes both dialogs whichever source was chosen.
                    dialogPlus.dismiss();
                    dialog.dismiss();
                }
            }).setGravity(Gravity.BOTTOM).create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare:
                // Text is required; photos are optional.
                if (etContent.getText().toString().isEmpty()) {
                    ToastUtils.showMessage(getString(R.string.activities_please_input_content));
                } else {
                    // publishMessage only starts an asynchronous request, so the activity returns
                    // RESULT_OK and closes without waiting; the response handlers run after it has
                    // finished.
                    publishMessage();
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result is ignored, leaving picList unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_CAMERA:
                    // The camera has already written to picUri, so cropping starts from that file.
                    crop(picUri);
                    break;
                case PHOTO_REQUEST_GALLERY:
                    // Gallery paths are appended after the existing ones and are not cropped or
                    // compressed here.
                    ArrayList<String> photoPaths = data.getStringArrayListExtra("photoPaths");
                    for (int i = 0; i < photoPaths.size(); i++) {
                        picList.add(photoPaths.get(i).toString());
                    }
                    photoAdapter.notifyDataSetChanged();
                    break;
                case PHOTO_REQUEST_CUT:
                    try {
                        // The cropped file at locationPath is passed to
                        // BitmapHelper.compressBitmap before its path is stored; if that throws,
                        // the photo is not added.
                        BitmapHelper.compressBitmap(locationPath);
                        // From the add tile, clickPosition equals the size, so the path is
                        // appended; otherwise it overwrites the entry at that index.
                        if (clickPosition == picList.size()) {
                            picList.add(locationPath);
                        } else {
                            picList.set(clickPosition, locationPath);
                        }
                        photoAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PHOTO_REQUEST_DELETE:
                    // Removes by index, using the int overload of ArrayList.remove.
                    picList.remove(data.getIntExtra("position", -1));
                    photoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    class ViewHolder {
        ImageView ivPic;

    }

    private class PhotosAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Once six photos are chosen the add tile disappears: 6 photos give 6 cells, while 4
            // photos give 5 cells with the add tile last.
            if (picList.size() == 6) {
                return picList.size();
            } else {
                return picList.size() + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_banggrid, null);
                holder = new ViewHolder();
                holder.ivPic = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // While gvPhoto.isOnMeasure is true, the recycled view is returned without binding an
            // image.
            if (!gvPhoto.isOnMeasure) {
                if (position == picList.size()) {
                    holder.ivPic.setImageResource(R.drawable.share_photo_add);
                } else {
                    // A new BitmapUtil is made for each bind and loads the file into a 100dp by
                    // 100dp target.
                    BitmapUtil bitmapUtil = new BitmapUtil(context);
                    bitmapUtil.loadBitmap(holder.ivPic, picList.get(position), DensityUtil.dip2px(100),
                        DensityUtil.dip2px(100));
                }
            }

            return convertView;
        }
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // Implicit crop intent using the same uri as input and output, returning no bitmap in the
        // result; the finished crop arrives as PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 裁剪结果写回 locationPath
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private Intent getImageClipIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        return intent;
    }

    /**
     * Builds the form from the post text and cached ids, attaches every photo in list order, then
     * posts it without blocking; the result only affects the login state or shows a toast.
     */
    private void publishMessage() {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Circle.publishMessage");
        map.put("parkId", MyCache.getParkId());
        map.put("userId", MyCache.getUserId());
        map.put("content", etContent.getText().toString());

        // HttpSort.sort turns the text fields into the RequestParams that the photo parts are
        // added to.
        RequestParams params = HttpSort.sort(map);
        Logger.i(TAG, "link compress start");
        if (picList.size() > 0) {
            for (int i = 0; i < picList.size(); i++) {
                // Each photo is compressed here on the calling thread before the request starts;
                // the part key joins the user id and index, so user id 42 gives "42[0]", with file
                // name public0.jpg.
                params.put(MyCache.getUserId() + "[" + i + "]", BitmapUtil.compressUploadImage(picList.get(i)),
                    "public" + i + ".jpg", "image/jpeg");
                Logger.i(TAG, "link pic" + i + "=" + picList.get(i));
            }
        }

        Logger.i(TAG, "link compress finished");

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://api.example/v1_1/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONObject jsonobject = new JSONObject(str);
                    Logger.i("publishMessage", "publishMessage=" + jsonobject.toString());
                    // Only ret 401 triggers an action, logging the user off; ret 200 and any other
                    // value change nothing.
                    if (jsonobject.getInt("ret") == 200) {
                        // 正常返回

                    } else if (jsonobject.getInt("ret") == 401) { // 登录失效
                        Login.logOff();
                    }

                } catch (Exception e) {
                    Logger.e("publishMessage error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport or HTTP failure shows a toast, even though the activity has already
                // finished.
                ToastUtils.showMessage(getString(R.string.submit_fail));
            }
        });

    }
}
