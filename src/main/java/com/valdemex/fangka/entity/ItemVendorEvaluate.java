/*
 * Bean for one review of a vendor: the reviewer's name and avatar reference, the review text and
 * when it was written. All four are strings with plain accessors and no validation.
 */
package com.valdemex.fangka.entity;

/**
 * 商家评价
 */
public class ItemVendorEvaluate {
    private String userName;
    private String userIcon;
    private String contents;
    private String commentTime;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }
}
