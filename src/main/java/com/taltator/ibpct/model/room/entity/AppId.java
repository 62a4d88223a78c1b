/*
 * Keeps the app's identifier, a push-messaging token and its uuid as a single record whose id
 * defaults to PRIMARY_KEY_VALUE, the same fixed value the settings record uses. setFcmStatus is a
 * plain int flag with no logic attached; callers read and write it, like every other field,
 * through the accessors, and nothing here checks or derives one value from another.
 */
package com.taltator.ibpct.model.room.entity;

/**
 * APP唯一标识
 */
public class AppId {
    /**
     * 数据库主键id --> 唯一性id
     */
    public final static int PRIMARY_KEY_VALUE = 2006;
    /**
     * APP id 用于标识 APP 的唯一性
     */
    private String appUUID;
    /**
     * fcmToken --> google play service token 用于消息推送
     */
    private String fcmToken;
    /**
     * google play service uuid 用于消息推送
     */
    private String fcmUUID;
    /**
     * 标识调用了服务器fcm消息推送的接口
     */
    private int setFcmStatus = 0;
    /**
     * 数据库主键id --> 唯一性id
     */
    public int id = PRIMARY_KEY_VALUE;

    public String getAppUUID() {
        return appUUID;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getFcmUUID() {
        return fcmUUID;
    }

    public int getId() {
        return id;
    }

    public int getSetFcmStatus() {
        return setFcmStatus;
    }

    public void setAppUUID(String appUUID) {
        this.appUUID = appUUID;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setFcmUUID(String fcmUUID) {
        this.fcmUUID = fcmUUID;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSetFcmStatus(int setFcmStatus) {
        this.setFcmStatus = setFcmStatus;
    }
}
