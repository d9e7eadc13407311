/*
 * Data holder for one main-page grid entry: image URL, label, extra text, search keyword, category
 * id, jump type and an item type flag. The flag tells normal entries apart from blank ones.
 */
package com.valdemex.fangka.entity;

import java.io.Serializable;

/**
 * Implementing Serializable, with only String and int fields, lets an instance be put in a Bundle
 * or Intent extra through Android's Serializable overloads.
 */
public class ItemMainPage implements Serializable{
    /**
     * TYPE_NORMAL is 0, the int default, so an item whose type was never set counts as a normal
     * entry.
     */
    public static final int TYPE_NORMAL=0;//正常跳转
    public static final int TYPE_BLANK=1;//空白 跳转扫码
    private String imageUrl;
    private String textName;
    private String otherInfo;
    private String keyWord;
    private int itemType;//TYPE_NORMAL 或 TYPE_BLANK
    private int cateId;
    private int jumpType;//跳转类型

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public String getTextName() {
        return textName;
    }

    public void setTextName(String textName) {
        this.textName = textName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
