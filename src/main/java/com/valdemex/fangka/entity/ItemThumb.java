/*
 * Bean naming one user who gave a like: the user's id and display name, both strings, with plain
 * getters and setters.
 */
package com.valdemex.fangka.entity;

/**
 * 点赞人
 */
public class ItemThumb {
    private String userId;
    private String userName;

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
}
