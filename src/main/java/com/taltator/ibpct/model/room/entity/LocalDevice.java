/*
 * Room table of devices found on the local network. The key combines deviceId with DevChannelNum,
 * so a device with four channels can take four rows. Inserting an existing pair runs into the
 * stored row. Each row also keeps the type, address, port, account and password used to reach the
 * device, all through plain getters and setters.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * A device found by the LAN search.
 */
@Entity(primaryKeys = {"deviceId", "DevChannelNum"})
public class LocalDevice {
    private String DEVICE_TYPE;

    private int DevChannelNum;

    // Part of the key, which Room requires to be non-null, so a new object starts with an empty
    // string rather than null.
    @NonNull
    private String deviceId = "";

    private String deviceIp;

    private int devicePort;

    private String deviceAccount;

    private String devicePwd;

    public String getDEVICE_TYPE() {
        return DEVICE_TYPE;
    }

    public void setDEVICE_TYPE(String DEVICE_TYPE) {
        this.DEVICE_TYPE = DEVICE_TYPE;
    }

    public int getDevChannelNum() {
        return DevChannelNum;
    }

    public void setDevChannelNum(int DevChannelNum) {
        this.DevChannelNum = DevChannelNum;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(int devicePort) {
        this.devicePort = devicePort;
    }

    public String getDeviceAccount() {
        return deviceAccount;
    }

    public void setDeviceAccount(String deviceAccount) {
        this.deviceAccount = deviceAccount;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }
}
