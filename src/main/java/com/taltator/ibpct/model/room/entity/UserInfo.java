/*
 * Room row and Gson shape of the signed-in user, keyed by user_id. The login reply's cookie, two
 * hosts, avatar URL, nickname and email are copied into fields by their JSON names, and each field
 * is read and written through a plain getter and setter.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the cloud sends it at login.
 */
@Entity
public class UserInfo {
    /**
     * Room requires the key to be non-null, so it starts as an empty string. A reply lacking
     * user_id leaves that empty key in place.
     */
    @PrimaryKey
    @NonNull
    @SerializedName("user_id")
    private String userId = "";

    /**
     * Stored in the same row as the rest of the reply, so replacing the row replaces the saved
     * cookie too.
     */
    @SerializedName("cookie")
    private String cookie;

    /**
     * Stored as the reply gives it; this class does not check or normalise the host text.
     */
    @SerializedName("btv_host")
    private String btvHost;

    @SerializedName("ali_host")
    private String aliHost;

    @SerializedName("user_img_url")
    private String userImgUrl;

    @SerializedName("nick_name")
    private String nickName;

    @SerializedName("email_addr")
    private String emailAddr;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getBtvHost() {
        return btvHost;
    }

    public void setBtvHost(String btvHost) {
        this.btvHost = btvHost;
    }

    public String getAliHost() {
        return aliHost;
    }

    public void setAliHost(String aliHost) {
        this.aliHost = aliHost;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }
}
