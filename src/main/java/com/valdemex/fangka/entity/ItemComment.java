/*
 * Plain record of one comment on a moments post: time, text, author name and avatar URL, all
 * strings.
 */
package com.valdemex.fangka.entity;

/**
 * 朋友圈评论
 */
public class ItemComment {
    /**
     * Stored as a raw string; no parsing or formatting happens here.
     */
    private String postTime;//评论时间
    private String content;//评论内容
    private String userName;
    private String userPhoto;//用户头像

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
}
