/*
 * Lets a user file a repair request with a private or public area, a repair part, an urgency
 * level, a description and up to three photos, then sends it all in one multipart POST. On start
 * it fetches the part lists for the current group into publicList and personalList, and the part
 * picker reads from whichever list matches repairType. To fill a photo slot, the code records the
 * slot in selectImage and shows the picker dialog. onActivityResult then handles the gallery or
 * camera result and calls packImage to store the path and show the preview. Tapping a filled slot
 * opens PhotoDetailsActivity instead, and its result can clear that slot.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.SelectAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemGroupCode;
import com.valdemex.fangka.utils.BitmapHelper;
import com.valdemex.fangka.utils.BitmapUtil;
import com.valdemex.fangka.utils.GsonUtils;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MiPictureHelper;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.MyFileUtil;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PropertyServiceActivity extends BaseActivity {

    @BindView(R.id.tvPrivate)
    TextView tvPrivate;
    @BindView(R.id.tvPublic)
    TextView tvPublic;
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;
    @BindView(R.id.ivUploadOne)
    ImageView ivUploadOne;
    @BindView(R.id.ivUploadTwo)
    ImageView ivUploadTwo;
    @BindView(R.id.ivUploadThree)
    ImageView ivUploadThree;
    @BindView(R.id.tvStatus)
    TextView tvStatus;
    @BindView(R.id.tvPart)
    TextView tvPart;
    @BindView(R.id.tvGroup)
    TextView tvGroup;
    /**
     * 1 means the private area and reads personalList; 2 means the public area and reads
     * publicList. The value is also sent as positionType.
     */
    private int repairType = 1;

    private DialogPlus dialogPlus;
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_DETAIL = 3;
    private List<String> list;
    /**
     * Which photo slot (1 to 3) the next gallery or camera result fills. It stays 0 until a slot
     * is tapped, and packImage ignores any value outside 1 to 3.
     */
    private int selectImage = 0;
    /**
     * Cache file for the pending pick. Its URI is handed to the camera as the output location.
     */
    private File file;
    private MaterialDialog dialog, partDialog, statusDialog;
    /**
     * True while the matching slot holds an image, so a tap opens the detail screen rather than
     * the picker.
     */
    private boolean selectOne, selectTwo, selectThree;
    /**
     * Slot paths are null or empty while a slot is unused. urgent starts at "3", which matches the
     * first urgency item, and partId starts at "0" until a part is picked.
     */
    private String pathOne, pathTwo, pathThree, urgent = "3", partId = "0";
    private List<ItemGroupCode> publicList, personalList;

    //拍照需要的变量
    private Uri picUri;//拍照保存的路径
    /**
     * Path of the most recently picked or captured image, which packImage reads.
     */
    private String locationPath;
    private List<String> status;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_property_service);
    }

    @Override
    public void initViews() {

        initTitle(getString(R.string.property_service));
        ButterKnife.bind(this);

        statusDialog = new MaterialDialog.Builder(context)
                .title("状态")
                .items(new ArrayList<>(Arrays.asList("一般", "紧急", "非常紧急")))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Maps the list position to the urgent code as 3 - position: 一般 at 0 gives
                        // "3", 紧急 at 1 gives "2", 非常紧急 at 2 gives "1".
                        urgent = String.valueOf(3 - position);
                        tvStatus.setText(text);
                    }
                }).build();

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

        //上传对话框
        list = new ArrayList<String>();
        // The order of these entries is the order the picker dialog shows, so the list must be
        // filled before initPhotoDialog builds the adapter.
        list.add(getString(R.string.local_image));
        list.add(getString(R.string.take_a_picture));
        initPhotoDialog();

        dialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content("提交中...")
                .progress(true, 0)
                .build();

        // Created empty before getPart so its callback can add to them, and so the part picker can
        // read them even before the response arrives.
        publicList = new ArrayList<>();
        personalList = new ArrayList<>();
        tvGroup.setText(MyCache.getGroupName());

        // The part lists arrive asynchronously, so the part picker shows whatever has loaded by
        // the time it is opened.
        getPart();
    }

    @OnClick({R.id.ivUploadOne, R.id.ivUploadTwo, R.id.ivUploadThree, R.id.flPrivate,
            R.id.flPublic, R.id.btnSubmit, R.id.flPart, R.id.flStatus})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivUploadOne:

                // A filled slot opens the detail screen with its slot number, so the result can
                // say which slot to clear. An empty slot records itself in selectImage before
                // showing the picker.
                if (selectOne) {

                    Intent intent = new Intent();
                    intent.putExtra("position", 1);
                    intent.putExtra("picPath", pathOne);
                    intent.setClass(context, PhotoDetailsActivity.class);
                    startActivityForResult(intent, PHOTO_DETAIL);
                } else {
                    selectImage = 1;
                    dialogPlus.show();
                }

                break;
            case R.id.ivUploadTwo:

                if (selectTwo) {

                    Intent intent = new Intent();
                    intent.putExtra("position", 2);
                    intent.putExtra("picPath", pathTwo);
                    intent.setClass(context, PhotoDetailsActivity.class);
                    startActivityForResult(intent, PHOTO_DETAIL);
                } else {
                    selectImage = 2;
                    dialogPlus.show();
                }

                break;
            case R.id.ivUploadThree:

                if (selectThree) {

                    Intent intent = new Intent();
                    intent.putExtra("position", 3);
                    intent.putExtra("picPath", pathThree);
                    intent.setClass(context, PhotoDetailsActivity.class);
                    startActivityForResult(intent, PHOTO_DETAIL);
                } else {
                    selectImage = 3;
                    dialogPlus.show();
                }

                break;
            case R.id.flPrivate:

                // Switching area clears the chosen part label, so submit refuses to proceed until
                // a part from the new area's list is picked.
                repairType = 1;
                tvPart.setText("");
                tvPrivate.setTextColor(getResources().getColor(R.color.property_service_title_text_blue));
                tvPublic.setTextColor(getResources().getColor(R.color.property_service_content_text_gray));
                break;
            case R.id.flPublic:

                repairType = 2;
                tvPart.setText("");
                tvPublic.setTextColor(getResources().getColor(R.color.property_service_title_text_blue));
                tvPrivate.setTextColor(getResources().getColor(R.color.property_service_content_text_gray));
                break;
            case R.id.btnSubmit:

                // Only the description and the part label are checked. Photos are optional, and
                // urgency always has a value.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.property_service_need_fit_content));
                    return;
                } else if (TextUtils.isEmpty(tvPart.getText().toString())) {
                    ToastUtils.showMessage("请选择报修部分");
                    return;
                }

                repairSave();
                break;
            case R.id.flPart:

                // Names come from the list that matches repairType, so the selected position
                // indexes that same list when partId is read back. Until getPart's response fills
                // the lists, both are empty and the dialog shows no items.
                List<String> list = new ArrayList<>();
                if (repairType == 1) {

                    for (ItemGroupCode item : personalList) {
                        list.add(item.getValue());
                    }
                } else {
                    for (ItemGroupCode item : publicList) {
                        list.add(item.getValue());
                    }
                }
                new MaterialDialog.Builder(context)
                        .title("类型选择")
                        .items(list)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {

                                tvPart.setText(text);
                                if (repairType == 1) {
                                    // partId becomes the codesid of the entry at the chosen
                                    // position. For example, the third name shown gives the third
                                    // entry's codesid.
                                    partId = personalList.get(position).getCodesid();
                                } else {
                                    partId = publicList.get(position).getCodesid();
                                }
                            }
                        }).show();
                break;
            case R.id.flStatus:
                statusDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for the repair part codes of the current group. Only a response with ret 200
     * and data code 0 fills the lists. The server message is toasted for any ret 200, ret 401 logs
     * the user off, parse errors are only logged, and network failures are ignored, leaving the
     * lists empty.
     */
    private void getPart() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "App.repairCodes");
        hashMap.put("groupSid", MyCache.getGroupSid());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(hashMap, "YOUR_APP_KEY"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String returns = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(returns);
                    Logger.i("App.doBind", "App.doBind=" + json.toString());

                    if (json.getInt("ret") == 200) {
                        JSONObject data = json.getJSONObject("data");
                        if (data.getInt("code") == 0) {

                            publicList.addAll(GsonUtils.parseJsonArray(data.getJSONObject("info").
                                    getString("public"), ItemGroupCode.class));
                            personalList.addAll(GsonUtils.parseJsonArray(data.getJSONObject("info").
                                    getString("personal"), ItemGroupCode.class));

                        }
                        ToastUtils.showMessage(data.getString("message"));
                    } else if (json.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("updateNickname error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Sends the repair request with the current form values and any attached photos. On ret 200
     * with code 0 the screen closes. The server message is toasted for any ret 200, ret 401 logs
     * off, and a network failure shows the submit-failed message.
     */
    private void repairSave() {

        // The progress dialog stays up until onFinish dismisses it.
        dialog.show();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "Repair.addRepair");
        hashMap.put("openId", MyCache.getUserId());
        hashMap.put("groupsid", MyCache.getGroupSid());
        hashMap.put("serverType", "1");
        hashMap.put("positionType", String.valueOf(repairType));
        hashMap.put("positionId", partId);
        hashMap.put("urgent", urgent);
        hashMap.put("desc", etContent.getText().toString().trim());
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = HttpSort.sort(hashMap, "YOUR_APP_KEY");

        // Collects only the filled slots, so image indexes stay contiguous. For example, with just
        // slots two and three filled, pathTwo goes as images[0] named public0.jpg and pathThree as
        // images[1] named public1.jpg.
        List<String> picList = new ArrayList<>();
        if (!TextUtils.isEmpty(pathOne)) {
            picList.add(pathOne);
        }
        if (!TextUtils.isEmpty(pathTwo)) {
            picList.add(pathTwo);
        }
        if (!TextUtils.isEmpty(pathThree)) {
            picList.add(pathThree);
        }

        if (picList.size() > 0) {
            for (int i = 0; i < picList.size(); i++) {
                // Each path is passed through BitmapUtil.compressUploadImage and sent as a JPEG
                // file part.
                params.put("images[" + i + "]", BitmapUtil.compressUploadImage(picList.get(i)), "public" + i + ".jpg", "image/jpeg");
                Logger.i(TAG, "link pic" + i + "=" + picList.get(i));
            }
        }
        client.post("https://api.example/v1_1/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String returns = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(returns);
                    Logger.i("App.doBind", "App.doBind=" + json.toString());

                    if (json.getInt("ret") == 200) {
                        JSONObject data = json.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            finish();
                        }
                        ToastUtils.showMessage(data.getString("message"));
                    } else if (json.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("updateNickname error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showMessage(getString(R.string.submit_fail));
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the progress dialog is
                // dismissed in either case.
                super.onFinish();
                dialog.dismiss();
            }
        });

    }

    /**
     * 根据图片的路径变成bitmap
     */
    private Bitmap getDiskBitmap(String pathString) {
        // Returns null when the file does not exist or when decoding throws.
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture leaves the slot and its path unchanged.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {

            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    // The gallery returns a URI. Its resolved file path replaces the cache file
                    // path set when the picker opened, so the chosen image is used where it lies.
                    Uri uri = data.getData();
                    locationPath = MiPictureHelper.getPath(context, uri);
                    packImage();
                }
                break;
            case PHOTO_REQUEST_CAMERA:
                // The camera wrote the image to the file passed as EXTRA_OUTPUT, whose path is
                // already in locationPath, so the returned intent is not needed.
                packImage();
                break;
            case PHOTO_DETAIL:

                // The detail screen sends back the slot number it was opened with. That slot is
                // reset to the placeholder icon and marked empty so it can be filled again.
                switch (data.getIntExtra("position", -1)) {
                    case 1:
                        selectOne = false;
                        pathOne = null;
                        ivUploadOne.setImageResource(R.drawable.icon_fitment_upload);
                        break;
                    case 2:
                        selectTwo = false;
                        pathTwo = null;
                        ivUploadTwo.setImageResource(R.drawable.icon_fitment_upload);
                        break;
                    case 3:
                        selectThree = false;
                        pathThree = null;
                        ivUploadThree.setImageResource(R.drawable.icon_fitment_upload);
                        break;
                }
                break;
        }
    }

    private void packImage() {

        BitmapHelper.compressBitmap(locationPath);
        Bitmap bitmap = getDiskBitmap(locationPath);
        // The slot comes from selectImage, which was set when the slot was tapped. Any other value
        // drops the preview and path.
        switch (selectImage) {
            case 1:
                ivUploadOne.setImageBitmap(bitmap);
                pathOne = locationPath;
                selectOne = true;
                break;
            case 2:
                ivUploadTwo.setImageBitmap(bitmap);
                pathTwo = locationPath;
                selectTwo = true;
                break;
            case 3:
                ivUploadThree.setImageBitmap(bitmap);
                pathThree = locationPath;
                selectThree = true;
                break;
        }
    }

    private void initPhotoDialog() {

        dialogPlus = DialogPlus.newDialog(context)
                .setAdapter(new SelectAdapter(context, list))
                .setCancelable(true)
                .setGravity(Gravity.CENTER)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                        // Each slot gets its own cache file name, so a capture for one slot does
                        // not overwrite another slot's image.
                        switch (selectImage) {

                            case 1:

                                file = MyFileUtil.createCacheLocalFile("uploadOne.jpeg", "/GreenPark/image/upload");
                                break;
                            case 2:

                                file = MyFileUtil.createCacheLocalFile("uploadTwo.jpeg", "/GreenPark/image/upload");
                                break;
                            case 3:

                                file = MyFileUtil.createCacheLocalFile("uploadThree.jpeg", "/GreenPark/image/upload");
                                break;
                        }

                        //这里解释以下这个图片路径，它是为了方便你来获取缩略图。也可以选择不设置
                        picUri = Uri.fromFile(file);
                        locationPath = file.getAbsolutePath();
                        // Position 1 opens the system gallery picker for images, and position 2
                        // opens the camera with picUri as the output. The dialog closes in both
                        // cases.
                        switch (position) {
                            case 1:
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        null);
                                intent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                                break;
                            case 2:
                                Intent camera = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                camera.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
                                startActivityForResult(camera, PHOTO_REQUEST_CAMERA);
                                break;
                        }
                        dialogPlus.dismiss();
                    }
                })
                .create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
