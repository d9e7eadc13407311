/*
 * Queries the media store for image file paths, groups them by parent directory, and lists each
 * folder with a thumbnail, its name and its image count. Tapping a folder opens ImageActivity for
 * that folder, passing the requested photo count and any paths already chosen. The result comes
 * back through onActivityResult. An OK result hands the chosen paths to this activity's caller and
 * closes it; the SELECT_PHOTOS result code only stores them, so the next folder opened starts with
 * that selection. folderList and bitmapUtil are set in initData and read by both the click
 * listener and the adapter.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.BitmapUtil;
import com.valdemex.fangka.utils.FileTraversal;
import com.valdemex.fangka.utils.ImgCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册列表：按文件夹列出手机里的图片，进入文件夹选择图片
 */
public class ImgFileListActivity extends BaseActivity {
    /**
     * Android's RESULT_OK is -1, so this value of 2 can never be confused with it when
     * onActivityResult checks resultCode.
     */
    private static final int SELECT_PHOTOS = 2;// 选择图片请求码，也是图片页返回键的结果码
    private ListView lvFolder;
    private List<FileTraversal> folderList;
    /**
     * Holds the paths picked so far across folders. It starts empty and is replaced whole by the
     * list returned when the user backs out of a folder.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private BitmapUtil bitmapUtil;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_img_file_list);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.my_photos));
        lvFolder = (ListView) findViewById(R.id.lvFolder);
    }

    @Override
    public void initListeners() {
        lvFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The folder goes as a Parcelable under "data", so its whole path list travels
                // with the intent.
                bundle.putParcelable("data", folderList.get(position));
                Intent intent = new Intent(context, ImageActivity.class);
                intent.putExtras(bundle);
                // numPhoto is copied unchanged from this activity's own launching intent and is
                // null if that intent has none.
                intent.putExtra("numPhoto", getIntent().getStringExtra("numPhoto"));
                // The extra is only added once something has been picked, so on a first visit
                // ImageActivity sees no "photoPaths" extra rather than an empty list.
                if (photoPaths.size() > 0) {
                    intent.putStringArrayListExtra("photoPaths", photoPaths);
                }
                startActivityForResult(intent, SELECT_PHOTOS);
            }
        });
    }

    @Override
    public void initData() {
        bitmapUtil = new BitmapUtil(context);
        // Folders are loaded once here, and the list is not rebuilt after returning from
        // ImageActivity.
        folderList = loadFolders();
        lvFolder.setAdapter(new FolderAdapter());
    }

    /**
     * 查询媒体库中的图片，按所在文件夹分组
     */
    private List<FileTraversal> loadFolders() {
        // A LinkedHashMap keeps folders in first-seen order, and rows arrive newest-modified
        // first. For example, rows /a/x.jpg, /b/y.jpg, /a/z.jpg give folders [a with 2 images, b
        // with 1].
        LinkedHashMap<String, FileTraversal> folders = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null path or a file no longer on disk are skipped, so stale
                // media-store entries are neither shown nor counted.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                // The key is the full parent path, so two directories with the same last name stay
                // separate entries even though they show the same name.
                String dir = new File(path).getParent();
                FileTraversal folder = folders.get(dir);
                // A folder is only created just before a path is added to it, so every folder has
                // at least one entry; getView relies on this when it reads fileContent.get(0).
                if (folder == null) {
                    folder = new FileTraversal();
                    folder.filename = new File(dir).getName();
                    folders.put(dir, folder);
                }
                folder.fileContent.add(path);
            }
            cursor.close();
        }
        // Yields an empty list when the query returns null or no usable rows.
        return new ArrayList<>(folders.values());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results with no data intent (such as a plain cancel), are
        // ignored.
        if (requestCode != SELECT_PHOTOS || data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // 确定：把选中的图片交回分享页
            Intent intent = new Intent();
            // The list from ImageActivity is forwarded as received, without merging it with
            // photoPaths here.
            intent.putStringArrayListExtra("photoPaths", data.getStringArrayListExtra("photoPaths"));
            setResult(RESULT_OK, intent);
            finish();
        } else if (resultCode == SELECT_PHOTOS) {
            // 返回：保留已选图片，进入其他文件夹时继续选择
            photoPaths = data.getStringArrayListExtra("photoPaths");
        }
    }

    /**
     * One row per entry of folderList, in the order loadFolders produced.
     */
    private class FolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folderList.size();
        }

        @Override
        public Object getItem(int i) {
            return folderList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, but their child views are looked up again on every call
                // because no holder is kept.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_img_file_list, parent, false);
            }
            FileTraversal folder = folderList.get(position);
            ImageView ivFolder = (ImageView) convertView.findViewById(R.id.ivFolder);
            ((TextView) convertView.findViewById(R.id.tvFolderName)).setText(folder.filename);
            ((TextView) convertView.findViewById(R.id.tvFolderCount)).setText(folder.fileContent.size() + getString(R.string.per_pic));
            // The placeholder is set first so a recycled row does not keep showing the previous
            // folder's thumbnail while the new one loads.
            ivFolder.setImageResource(R.drawable.imgbg);
            // The thumbnail is the folder's first path, which is its most recently modified image.
            // BitmapUtil returns the bitmap through imgCallBack together with the target view.
            bitmapUtil.imgExecute(ivFolder, imgCallBack, folder.fileContent.get(0));
            return convertView;
        }
    }

    /**
     * Puts the decoded bitmap on whichever ImageView was passed along with the request.
     */
    ImgCallBack imgCallBack = new ImgCallBack() {
        @Override
        public void resultImgCall(ImageView imageView, Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }
    };
}
