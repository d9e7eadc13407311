/*
 * Serializable record of one person who signed up for an activity, with sign-up time, nickname and
 * avatar URL, so it can be placed in a Bundle or Intent extra.
 */
package com.valdemex.fangka.entity;

import java.io.Serializable;

/**
 * 活动报名人
 */
public class ItemActivityApplicant implements Serializable {
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    private String createTime;//报名时间
    private String nickName;//昵称
    private String pic;//头像地址

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
