/*
 * Plain data holder for one activity listing: id, name, participant count, cover image and time.
 * Every value is stored as a String, so joinCount must be parsed before any arithmetic. Each
 * getter returns null until its setter is called.
 */
package com.valdemex.fangka.entity;

/**
 * 活动实体
 */

public class ItemActivities {
    private String activityId;
    private String joinCount;
    private String activityName;
    private String coverPhoto;//图片地址
    private String activityTime;//活动时间

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(String joinCount) {
        this.joinCount = joinCount;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }
}
