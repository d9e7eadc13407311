/*
 * Shows and edits the signed-in user's profile: avatar, nickname and sex, plus the binding of the
 * account to a group and code record. initData fills the views from MyCache, builds the photo and
 * sex dialogs, then fetches the current binding from the server. Avatar changes run as a chain of
 * results: pick or shoot, crop, compress, show and upload, with file, picUri and locationPath
 * carrying the image between steps. MyCache's group sid decides whether the bind button binds or
 * unbinds. Every request checks ret 200 and then data.code 0 for success, and logs off on ret 401.
 */
package com.valdemex.fangka.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.SelectAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.MemberInfo;
import com.valdemex.fangka.utils.BitmapHelper;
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
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人信息
 */
public class MineDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final int FEMALE = 1;
    private static final int MALE = 0;
    private static final int TYPE_REGION = 0;
    private static final int TYPE_BUILDING = 1;
    private static final int TYPE_FLOOR = 2;
    private EditText etNickname;
    private TextView tvNickname;
    private Button btnNickname;
    private ImageView ivHeadIcon;
    /**
     * Cache file that the photo dialog creates on each item click; picUri and locationPath are
     * both derived from it.
     */
    private File file;
    /**
     * File Uri of the cache image: the camera writes its shot here through EXTRA_OUTPUT, and the
     * crop activity writes its result here too.
     */
    private Uri picUri;
    /**
     * Path of the image that the PHOTO_REQUEST_CUT branch compresses, decodes and uploads; it is
     * set by the photo dialog, the gallery branch and crop, and crop's assignment runs last.
     */
    private String locationPath;
    private DialogPlus photoDialog;
    /**
     * Photo dialog labels in display order: local image first, then take a picture.
     */
    private List<String> list;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
     * value must stay distinct from the others in the set 1 to 5.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    private static final int SELECT_GROUP = 4;
    private static final int SELECT_CODE = 5;
    private Button btnBind;
    /**
     * Code id returned by GroupCodeActivity and sent as codeSid by bind; it is only set from a
     * picker result.
     */
    private String codeSid;
    /**
     * Group id returned by GroupSelectActivity, passed to GroupCodeActivity.launch and sent by
     * bind; getBindInfo stores the server's group sid in MyCache, not here.
     */
    private String groupSid;
    private DialogPlus dialogPlus;
    private TextView tvDialogTitle;
    /**
     * Binding rows; setEdit toggles whether they are clickable, so they only open pickers or input
     * dialogs while the account is unbound.
     */
    private FrameLayout flGroup;
    private FrameLayout flCode;
    private FrameLayout flReal;
    private FrameLayout flPhone;
    private TextView tvGroup;
    private TextView tvCode;
    private TextView tvReal;
    private TextView tvPhone;
    private ImageView ivGroup;
    private ImageView ivCode;
    private ImageView ivReal;
    private ImageView ivPhone;

    /**
     * Avatar display options: the default head drawable covers loading, failure and an empty Uri,
     * and RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, so a 250x250 avatar takes about
     * 122 KB rather than 244 KB.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_user_head_default)
            .showImageOnFail(R.drawable.icon_user_head_default)
            .showImageForEmptyUri(R.drawable.icon_user_head_default)
            .displayer(new RoundedBitmapDisplayer(90))
            .build();
    private DialogPlus sexDialog;
    private RelativeLayout rlSex;
    /**
     * Sex dialog labels in order, male then female.
     */
    private List<String> sexList;
    private TextView tvSexType;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mine_detail);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.check_information));
        etNickname = (EditText) findViewById(R.id.etNickname);
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        btnNickname = (Button) findViewById(R.id.btnNickname);
        ivHeadIcon = (ImageView) findViewById(R.id.ivHeadIcon);
        tvSexType = (TextView) findViewById(R.id.tvSexType);
        rlSex = (RelativeLayout) findViewById(R.id.rlSex);
        btnBind = (Button) findViewById(R.id.btnBind);
        flGroup = (FrameLayout) findViewById(R.id.flGroup);
        flCode = (FrameLayout) findViewById(R.id.flCode);
        flReal = (FrameLayout) findViewById(R.id.flReal);
        flPhone = (FrameLayout) findViewById(R.id.flPhone);
        tvGroup = (TextView) findViewById(R.id.tvGroup);
        tvCode = (TextView) findViewById(R.id.tvCode);
        tvReal = (TextView) findViewById(R.id.tvReal);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        ivGroup = (ImageView) findViewById(R.id.ivGroup);
        ivCode = (ImageView) findViewById(R.id.ivCode);
        ivReal = (ImageView) findViewById(R.id.ivReal);
        ivPhone = (ImageView) findViewById(R.id.ivPhone);
    }


    @Override
    public void initListeners() {
        // Every clickable view routes to this activity's onClick, which dispatches on the view id.
        ivHeadIcon.setOnClickListener(this);
        flGroup.setOnClickListener(this);
        flCode.setOnClickListener(this);
        flReal.setOnClickListener(this);
        flPhone.setOnClickListener(this);
        btnBind.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        tvNickname.setOnClickListener(this);
        btnNickname.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Shows the cached photo, nickname and sex at once; the server binding arrives later
        // through getBindInfo's callback.
        ImageLoader.getInstance().displayImage(MyCache.getUserPhoto(), ivHeadIcon, options);
        tvNickname.setText(MyCache.getNickname());
        tvSexType.setText(MyCache.getSexType());

        // Both lists are filled before their dialogs are built, because each SelectAdapter is
        // created from the list field.
        sexList = new ArrayList<>();
        sexList.add(getString(R.string.sex_male));
        sexList.add(getString(R.string.sex_female));
        initSexDialog();
        list = new ArrayList<>();
        list.add(getString(R.string.local_image));
        list.add(getString(R.string.take_a_picture));
        initPhotoDialog();
        // Asynchronous request; until it answers, the binding rows keep their layout defaults.
        getBindInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Switches the nickname row into edit mode; a successful updateNickname switches it
            // back.
            case R.id.tvNickname:
                tvNickname.setVisibility(View.GONE);
                etNickname.setVisibility(View.VISIBLE);
                btnNickname.setVisibility(View.VISIBLE);
                break;
            case R.id.btnNickname:
                updateNickname();
                break;
            case R.id.rlSex:
                sexDialog.show();
                break;
            case R.id.ivHeadIcon:
                photoDialog.show();
                break;
            case R.id.flGroup:
                GroupSelectActivity.launch(this, SELECT_GROUP);
                break;
            case R.id.flCode:
                // A code belongs to a group, so this check on the group text keeps
                // GroupCodeActivity from opening without a chosen group.
                if (TextUtils.isEmpty(tvGroup.getText().toString())) {
                    ToastUtils.showMessage("\u8bf7\u9009\u62e9\u56ed\u533a");
                    return;
                }
                GroupCodeActivity.launch(this, groupSid, SELECT_CODE);
                break;
            case R.id.flReal:
                // The input callback is empty; the name is read from the dialog's edit text on the
                // positive button and only changes tvReal locally, and bind sends it later. An
                // empty entry shows a toast and keeps the old text.
                new MaterialDialog.Builder(context)
                        .title("\u4fee\u6539\u59d3\u540d")
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input("\u8bf7\u8f93\u5165\u59d3\u540d", tvReal.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            }
                        })
                        .positiveText(context.getString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                String name = dialog.getInputEditText().getText().toString();
                                if (TextUtils.isEmpty(name)) {
                                    ToastUtils.showMessage("\u8bf7\u8f93\u5165\u59d3\u540d");
                                } else {
                                    tvReal.setText(name);
                                }
                            }
                        })
                        .negativeText(context.getString(R.string.cancel))
                        .show();
                break;
            case R.id.flPhone:
                // Same flow as the name dialog, but with a phone keypad input type; the value
                // reaches the server only through bind.
                new MaterialDialog.Builder(context)
                        .title("\u4fee\u6539\u624b\u673a\u53f7")
                        .inputType(InputType.TYPE_CLASS_PHONE)
                        .input("\u8bf7\u8f93\u5165\u624b\u673a\u53f7", tvPhone.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            }
                        })
                        .positiveText(context.getString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                String phone = dialog.getInputEditText().getText().toString();
                                if (TextUtils.isEmpty(phone)) {
                                    ToastUtils.showMessage("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
                                } else {
                                    tvPhone.setText(phone);
                                }
                            }
                        })
                        .negativeText(context.getString(R.string.cancel))
                        .show();
                break;
            case R.id.btnBind:
                // A non-empty group sid in MyCache means the account is bound, so the button
                // unbinds. Otherwise the four rows are checked in order, and the first empty one
                // shows its toast and stops before bind runs.
                if (!TextUtils.isEmpty(MyCache.getGroupSid())) {
                    unbind();
                    return;
                }
                if (TextUtils.isEmpty(tvGroup.getText().toString())) {
                    ToastUtils.showMessage("\u8bf7\u9009\u62e9\u56ed\u533a");
                    return;
                }
                if (TextUtils.isEmpty(tvCode.getText().toString())) {
                    ToastUtils.showMessage("\u8bf7\u8f93\u5165\u623f\u4ea7\u7f16\u53f7");
                    return;
                }
                if (TextUtils.isEmpty(tvReal.getText().toString())) {
                    ToastUtils.showMessage("\u8bf7\u8f93\u5165\u59d3\u540d");
                    return;
                }
                if (TextUtils.isEmpty(tvPhone.getText().toString())) {
                    ToastUtils.showMessage("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
                    return;
                }
                bind();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results fall through with nothing done, so data is only read on
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_GROUP:
                    // A new group clears the code text, because the old code belonged to the
                    // previous group; an empty tvCode then blocks bind until a code is picked
                    // again.
                    tvGroup.setText(data.getStringExtra("name"));
                    groupSid = data.getStringExtra("code");
                    tvCode.setText("");
                    break;
                case SELECT_CODE:
                    tvCode.setText(data.getStringExtra("name"));
                    codeSid = data.getStringExtra("code");
                    break;
                case PHOTO_REQUEST_CAMERA:
                    // The camera already wrote to picUri, so that Uri is what gets cropped;
                    // without external storage present, nothing else happens.
                    if (MyFileUtil.isSDCardPresent()) {
                        crop(picUri);
                    }
                    break;
                case PHOTO_REQUEST_GALLERY:
                    // The gallery image is cropped from its own Uri. crop then sets locationPath
                    // to picUri's path, so the later steps read the cropped file.
                    Uri uri = data.getData();
                    locationPath = MiPictureHelper.getPath(context, uri);
                    crop(uri);
                    break;
                case PHOTO_REQUEST_CUT:
                    // Runs after the crop has written picUri: compress, decode from disk, round,
                    // display, then upload. If any step throws, the exception is printed and the
                    // remaining steps, including the upload, are skipped.
                    try {
                        BitmapHelper.compressBitmap(locationPath);
                        ivHeadIcon.setImageBitmap(BitmapHelper.toRoundBitmap(getDiskBitmap(locationPath)));
                        uploadPhoto();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * false puts the rows into bound, read-only mode by hiding the arrow icons and disabling
     * clicks. true clears all four texts and re-enables the rows for a new binding.
     * setClickable(false) holds only until the next setOnClickListener call, which makes a view
     * clickable again.
     */
    private void setEdit(boolean can) {
        if (!can) {
            ivGroup.setVisibility(View.GONE);
            ivCode.setVisibility(View.GONE);
            ivReal.setVisibility(View.GONE);
            ivPhone.setVisibility(View.GONE);
            flGroup.setClickable(false);
            flCode.setClickable(false);
            flReal.setClickable(false);
            flPhone.setClickable(false);
        } else {
            ivGroup.setVisibility(View.VISIBLE);
            ivCode.setVisibility(View.VISIBLE);
            ivReal.setVisibility(View.VISIBLE);
            ivPhone.setVisibility(View.VISIBLE);
            tvGroup.setText("");
            tvCode.setText("");
            tvReal.setText("");
            tvPhone.setText("");
            flGroup.setClickable(true);
            flCode.setClickable(true);
            flReal.setClickable(true);
            flPhone.setClickable(true);
        }
    }

    private void bind() {
        // Builds the bind request from the picker ids plus the visible code, name and phone texts;
        // openId is the cached user id.
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "App.doBind");
        map.put("fromApp", "1");
        map.put("openId", MyCache.getUserId());
        map.put("groupSid", groupSid);
        map.put("codeSid", codeSid);
        map.put("codesValues", tvCode.getText().toString());
        map.put("userName", tvReal.getText().toString());
        map.put("telephone", tvPhone.getText().toString());

        AsyncHttpClient client = new AsyncHttpClient();
        // HttpSort.sort turns the map into RequestParams. The message toast appears for any ret
        // 200, whether or not code is 0.
        client.post("https://bind.example/v1_1/", HttpSort.sort(map, "YOUR_API_SECRET"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String string = new String(bytes, "UTF-8");
                    JSONObject obj = new JSONObject(string);
                    Logger.i("App.doBind", "App.doBind=" + obj.toString());
                    if (obj.getInt("ret") == 200) {
                        JSONObject result = obj.getJSONObject("data");
                        if (result.getInt("code") == 0) {
                            // Storing the group sid makes the next btnBind click take the unbind
                            // path.
                            MyCache.setGroupSid(groupSid);
                            setEdit(false);
                            btnBind.setText("\u89e3\u9664\u7ed1\u5b9a");
                        }
                        ToastUtils.showMessage(result.getString("message"));
                    } else if (obj.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("updateNickname error=" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showMessage(getString(R.string.submit_fail));
            }
        });
    }

    private void unbind() {
        // Unbinding sends the member sid that getBindInfo cached from the server.
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "App.delBind");
        map.put("openId", MyCache.getUserId());
        map.put("memberSid", MyCache.getMemberSid());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://bind.example/v1_1/", HttpSort.sort(map, "YOUR_API_SECRET"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String string = new String(bytes, "UTF-8");
                    JSONObject obj = new JSONObject(string);
                    Logger.i("App.doBind", "App.doBind=" + obj.toString());
                    if (obj.getInt("ret") == 200) {
                        JSONObject result = obj.getJSONObject("data");
                        if (result.getInt("code") == 0) {
                            // Clearing the cached group sid sends the next btnBind click back
                            // through validation and bind.
                            MyCache.setGroupSid("");
                            setEdit(true);
                            btnBind.setText("\u7ed1\u5b9a\u7269\u4e1a");
                        }
                        ToastUtils.showMessage(result.getString("message"));
                    } else if (obj.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("updateNickname error=" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showMessage(getString(R.string.submit_fail));
            }
        });
    }

    /**
     * Fetches the current binding. On code 0 it caches the group and member sids, fills the four
     * rows from the first info entry and locks them. A network failure is ignored, so the rows
     * stay editable.
     */
    private void getBindInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "App.getMemberInfo");
        map.put("openId", MyCache.getUserId());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://bind.example/v1_1/", HttpSort.sort(map, "YOUR_API_SECRET"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String string = new String(bytes, "UTF-8");
                    JSONObject obj = new JSONObject(string);
                    Logger.i("App.doBind", "App.doBind=" + obj.toString());
                    if (obj.getInt("ret") == 200) {
                        JSONObject result = obj.getJSONObject("data");
                        if (result.getInt("code") == 0) {
                            // The info array's first element is parsed as JSON into MemberInfo; an
                            // empty array throws, and the catch below only logs it, leaving the
                            // rows unfilled.
                            MemberInfo info = GsonUtils.parseJson(result.getJSONArray("info").getString(0), MemberInfo.class);
                            MyCache.setGroupSid(info.getGroupsid());
                            MyCache.setMemberSid(info.getMembersid());
                            tvGroup.setText(info.getGroup_name());
                            tvCode.setText(info.getFull_address());
                            tvReal.setText(info.getUsername());
                            tvPhone.setText(info.getTelephone());
                            btnBind.setText("\u89e3\u9664\u7ed1\u5b9a");
                            setEdit(false);
                        }
                        ToastUtils.showMessage(result.getString("message"));
                    } else if (obj.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("updateNickname error=" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Returns null when the file is missing or decoding throws; BitmapFactory.decodeFile also
     * returns null for data it cannot decode.
     */
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists())
                bitmap = BitmapFactory.decodeFile(pathString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Before either intent starts, each item click prepares the cache file, picUri and
     * locationPath that the result branches depend on. Position 1 opens the gallery, position 2
     * opens the camera, and any other position only dismisses the dialog.
     */
    private void initPhotoDialog() {
        photoDialog = DialogPlus.newDialog(context)
                .setAdapter(new SelectAdapter(context, list))
                .setCancelable(true).setGravity(Gravity.CENTER)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        file = MyFileUtil.createCacheLocalFile("head.jpeg", "/GreenPark/image/");
                        picUri = Uri.fromFile(file);
                        locationPath = file.getAbsolutePath();
                        switch (position) {
                            case 1:
                                Intent pickImage = new Intent("android.intent.action.PICK", null);
                                pickImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(pickImage, PHOTO_REQUEST_GALLERY);
                                break;
                            case 2:
                                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                i.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
                                startActivityForResult(i, PHOTO_REQUEST_CAMERA);
                                break;
                        }
                        photoDialog.dismiss();
                    }
                }).create();
    }

    private void crop(Uri uri) {
        // Asks for a square crop (aspect 1:1) scaled to 250x250 JPEG. With return-data false, the
        // result comes back as the file at picUri rather than a bitmap in the extras.
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        // 裁剪结果写入 picUri，之后压缩、显示和上传的都是它
        locationPath = picUri.getPath();

        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Uploads the file at locationPath as a multipart part named by the user id plus [0]. On code
     * 0 the returned url is cached as the user photo; any other code shows the server message. A
     * missing file throws in the FileInputStream constructor, and the outer catch prints it, so no
     * request is sent.
     */
    private void uploadPhoto() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("service", "User.setAvatar");
            map.put("userId", MyCache.getUserId());
            RequestParams param = HttpSort.sort(map);
            param.put(MyCache.getUserId() + "[0]", new FileInputStream(locationPath), "head.jpeg", "image/jpeg");

            AsyncHttpClient client = new AsyncHttpClient();
            client.post("https://user.example/v1_1/", param, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] result) {
                    try {
                        String string = new String(result, "UTF-8");
                        JSONObject obj = new JSONObject(string);
                        if (obj.getInt("ret") == 200) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            int code = dataObj.getInt("code");
                            if (code == 0) {
                                MyCache.setUserPhoto(dataObj.getString("url"));
                            }else {
                                ToastUtils.showMessage(dataObj.getString("message"));
                            }
                        } else if (obj.getInt("ret") == 401) {
                            Login.logOff();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    ToastUtils.showMessage(getString(R.string.submit_fail));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initSexDialog() {
        ArrayAdapter<String> sexAdapter = new ArrayAdapter<>(context, android.R.layout.simple_expandable_list_item_1);
        sexAdapter.add(getString(R.string.sex_male));
        sexAdapter.add(getString(R.string.sex_female));
        // Position 1 sends and shows the male label, position 2 the female label. The label string
        // itself is the value sent to the server. tvSexType changes right away, while MyCache
        // changes only after the server reports success.
        sexDialog = DialogPlus.newDialog(context)
                .setAdapter(new SelectAdapter(context, sexList))
                .setCancelable(true).setGravity(Gravity.CENTER)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        switch (position) {
                            case 1:
                                updateSexType(getString(R.string.sex_male));
                                tvSexType.setText(getString(R.string.sex_male));
                                break;

                            case 2:
                                updateSexType(getString(R.string.sex_female));
                                tvSexType.setText(getString(R.string.sex_female));
                                break;
                        }
                        sexDialog.dismiss();
                    }
                }).create();
    }

    /**
     * Sends the edit text as the new nickname, even when it is empty. Only a code 0 reply leaves
     * edit mode and updates the label and MyCache.
     */
    private void updateNickname() {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.setNickname");
        map.put("userId", MyCache.getUserId());
        map.put("nickname", etNickname.getText().toString());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://user.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String string = new String(bytes, "UTF-8");
                    JSONObject obj = new JSONObject(string);
                    Logger.i("updateNickname", "updateNickname=" + obj.toString());
                    if (obj.getInt("ret") == 200) {
                        JSONObject result = obj.getJSONObject("data");
                        if (result.getInt("code") == 0) {
                            btnNickname.setVisibility(View.GONE);
                            etNickname.setVisibility(View.GONE);
                            tvNickname.setText(etNickname.getText().toString());
                            tvNickname.setVisibility(View.VISIBLE);
                            MyCache.setNickname(etNickname.getText().toString());
                        }
                        ToastUtils.showMessage(result.getString("message"));
                    } else if (obj.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("updateNickname error=" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showMessage(getString(R.string.submit_fail));
            }
        });
    }

    /**
     * type is final so the callback can cache the same value that was sent once the server
     * confirms it.
     */
    private void updateSexType(final String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.setSex");
        map.put("userId", MyCache.getUserId());
        map.put("sex", type);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://user.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String string = new String(bytes, "UTF-8");
                    JSONObject obj = new JSONObject(string);
                    Logger.i("baseInfo", "baseInfo=" + obj.toString());
                    if (obj.getInt("ret") == 200) {
                        JSONObject result = obj.getJSONObject("data");
                        if (result.getInt("code") == 0) {
                            MyCache.setSexType(type);
                        }
                        ToastUtils.showMessage(result.getString("message"));
                    } else if (obj.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("updateSexType error=" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showMessage(getString(R.string.submit_fail));
            }
        });
    }

}
