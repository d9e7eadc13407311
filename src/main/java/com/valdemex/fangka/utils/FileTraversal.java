/*
 * Parcelable holder for one album folder: its name and the image paths it contains.
 */
package com.valdemex.fangka.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册目录：目录名和其中的图片路径
 */
public class FileTraversal implements Parcelable {
    public String filename;
    /**
     * Initialised here because the Parcel constructor reads the string list into this existing
     * list, which would otherwise be null.
     */
    public List<String> fileContent = new ArrayList<>();

    public FileTraversal() {
    }

    protected FileTraversal(Parcel in) {
        filename = in.readString();
        in.readStringList(fileContent);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: name first, then the
        // list.
        dest.writeString(filename);
        dest.writeStringList(fileContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileTraversal> CREATOR = new Creator<FileTraversal>() {
        @Override
        public FileTraversal createFromParcel(Parcel in) {
            return new FileTraversal(in);
        }

        @Override
        public FileTraversal[] newArray(int size) {
            return new FileTraversal[size];
        }
    };
}
