/*
 * Room entity and Gson model for one user a device is shared with. The key is deviceId plus
 * userId, so a user appears once per device but can appear under several devices.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

/**
 * A user a device is shared with.
 */
@Entity(primaryKeys = {"deviceId", "userId"})
public class DeviceShareUserInfo {
    // Both key columns carry @NonNull because Room requires non-null primary key columns.
    @NonNull
    @SerializedName("device_id")
    private String deviceId = "";

    @NonNull
    @SerializedName("user_id")
    private String userId = "";

    // The only non-key column, so a replacing insert with the same key pair changes just this
    // name.
    @SerializedName("user_name")
    private String userName;

    // Room reaches each private field through its matching getter and setter.
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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
}
