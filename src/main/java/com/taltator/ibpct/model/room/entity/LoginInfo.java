/*
 * Holds the state of one login: session cookie, user id, two host strings, a time and a login
 * type, each set and read through plain accessors.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.room.Entity;

@Entity(primaryKeys = {"infoId"})
public class LoginInfo {
    /**
     * Every instance starts with id 2006 and nothing here changes it; only a direct write to the
     * public field gives another value.
     */
    public int infoId = 2006;

    /**
     * Prints only the cookie and the user id.
     */
    @Override
    public String toString() {
        return "LoginInfo{" +
                "cookie='" + cookie +
                "'userId='" + userId + '\'' +
                '}';
    }

    public String getAliluyaHost() {
        return aliluyaHost;
    }

    public String getBtvHost() {
        return btvHost;
    }

    public String getCookie() {
        return cookie;
    }

    public int getLoginType() {
        return loginType;
    }

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public void setAliluyaHost(String aliluyaHost) {
        this.aliluyaHost = aliluyaHost;
    }

    public void setBtvHost(String btvHost) {
        this.btvHost = btvHost;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String btvHost;

    private String aliluyaHost;

    private String cookie;

    private String userId;


    private long time;

    private int loginType;
}
