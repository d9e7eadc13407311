/*
 * Turns an image Uri from a picker into a filesystem path. Document Uris are resolved by their
 * provider authority, other content Uris by querying the media DATA column, and file Uris by their
 * path; anything else yields null.
 */
package com.valdemex.fangka.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册返回的 Uri 转成文件路径（含文档和小米相册的 Uri）
 */
public class MiPictureHelper {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // An id like "primary:DCIM/a.jpg" becomes the external storage directory plus
                    // "/DCIM/a.jpg"; the part before the colon is not used.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                case "com.android.providers.media.documents":
                    // For "image:42" the images table is queried with _ID = 42.
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                case "com.android.providers.downloads.documents":
                    // The last part of the id is parsed as a number and appended to the public
                    // downloads Uri.
                    return getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(split[split.length - 1])), null, null);
                default:
                    return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
            // Returns null when the query gives no cursor or no rows; the finally block closes the
            // cursor on every path, including the early return.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
