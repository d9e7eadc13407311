/*
 * Plain record of one moments post: author, text, time, image URLs, the likes list, whether the
 * current user liked it, and a comment count. The list fields are stored as the references passed
 * to their setters.
 */
package com.valdemex.fangka.entity;

import java.util.List;

/**
 * 朋友圈动态
 */
public class ItemMoments {
    private String msgId;
    private String userId;
    private String userName;
    private String userPhoto;
    private String content;
    private String time;//发布时间
    /**
     * Null if never set; a caller should check before iterating it or thumbList.
     */
    private List<String> photoList;//图片地址
    private List<ItemThumb> thumbList;//点赞列表
    private boolean hasThumbs;//当前用户已点赞
    /**
     * Only the count is held; the comment entries themselves are not part of this record.
     */
    private int commentsCount;//评论数

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public List<ItemThumb> getThumbList() {
        return thumbList;
    }

    public void setThumbList(List<ItemThumb> thumbList) {
        this.thumbList = thumbList;
    }

    public void setHasThumbs(boolean hasThumbs) {
        this.hasThumbs = hasThumbs;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }
}
