/*
 * Room entity and Gson model for a device bound to an account, keyed by userId plus deviceId. The
 * nested channel and capability fields are @Ignore, so Room skips them; they exist only on parsed
 * objects and are stored as rows of their own tables. isIPC turns the is_ipc flag into a boolean.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A device bound to a user's account (cloud list get-all-devices).
 */
@Entity(primaryKeys = {"userId", "deviceId"})
public class DeviceInfo {
    // Has no @SerializedName, so Gson fills it only from a JSON key named userId. Setting it keeps
    // each user's copy of a device in a separate row.
    @NonNull
    private String userId = "";

    @NonNull
    @SerializedName("device_id")
    private String deviceId = "";

    @SerializedName("device_name")
    private String deviceName;

    // Uses the cate_id key that DeviceGroup maps to groupId, so it can be matched to a group's id.
    @SerializedName("cate_id")
    private long cateId;

    // Kept as the server's string, not parsed.
    @SerializedName("device_status")
    private String deviceStatus;

    @SerializedName("dev_type")
    private int devType;

    // Room maps this private field through getIsIpc and setIsIpc.
    @SerializedName("is_ipc")
    private int isIpc;

    @SerializedName("device_model")
    private String deviceModel;

    @SerializedName("local_user")
    private String localUser;

    @SerializedName("password")
    private String password;

    @SerializedName("support_self_cloud")
    private int supportSelfCloud;

    @SerializedName("self_cloud_status")
    private int selfCloudStatus;

    // Room reads and writes each private field through its matching getter and setter.
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getCateId() {
        return cateId;
    }

    public void setCateId(long cateId) {
        this.cateId = cateId;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getIsIpc() {
        return isIpc;
    }

    public void setIsIpc(int isIpc) {
        this.isIpc = isIpc;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getLocalUser() {
        return localUser;
    }

    public void setLocalUser(String localUser) {
        this.localUser = localUser;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSupportSelfCloud() {
        return supportSelfCloud;
    }

    public void setSupportSelfCloud(int supportSelfCloud) {
        this.supportSelfCloud = supportSelfCloud;
    }

    public int getSelfCloudStatus() {
        return selfCloudStatus;
    }

    public void setSelfCloudStatus(int selfCloudStatus) {
        this.selfCloudStatus = selfCloudStatus;
    }

    // True only when is_ipc is 1; any other value, such as 0 or 2, gives false. As a method
    // without its own field, it is not a column.
    public boolean isIPC() {
        return isIpc == 1;
    }

    /** The channels the device list sends with each device; stored as ChannelInfo rows. */
    @Ignore
    @SerializedName("channel_list")
    public List<ChannelInfo> channelInfoList;

    /** What the device can do, sent with each device; stored as a DeviceCapability row. */
    @Ignore
    @SerializedName("device_capability")
    public DeviceCapability deviceCapability;

    /** What each channel can do (channels from 0); stored as ChannelCapability rows. */
    @Ignore
    @SerializedName("channel_capability")
    public List<ChannelCapability> channelCapabilityList;
}
