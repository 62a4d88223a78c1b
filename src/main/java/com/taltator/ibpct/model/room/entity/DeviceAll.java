/*
 * Room entity for one row of the home device list. Group, device and channel rows share one table,
 * so every row carries the columns of all three kinds. Room reaches each private field through its
 * getter and setter, so renaming one side alone breaks the mapping.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the home device list: a group, a device or a channel.
 */
@Entity
public class DeviceAll {
    /**
     * Not generated: the caller sets it, and two rows with the same tag share one primary key.
     */
    @PrimaryKey
    private int dataTag;

    /**
     * Group fields such as the id, name and device counts sit next to the device and channel
     * fields in the same row.
     */
    private long groupId;

    private String groupName;

    private int deviceTotal;

    private int deviceOnline;

    private int deviceImageType;

    private String deviceId;

    private int channel;

    private String deviceName;

    private String deviceType;

    /**
     * Stored as an INTEGER column, 0 or 1.
     */
    private boolean expandStatus;

    private int deviceSource;

    private long orderId;

    private int channelTotalNum;

    private int favorite;

    private int showStatus;

    private String deviceModel;

    /**
     * The SQL default of 0 fills the column for rows written without it, which matches the Java
     * default of 0.
     */
    @ColumnInfo(defaultValue = "0")
    private int cloudStatus;

    public int getDataTag() {
        return dataTag;
    }

    public void setDataTag(int dataTag) {
        this.dataTag = dataTag;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getDeviceTotal() {
        return deviceTotal;
    }

    public void setDeviceTotal(int deviceTotal) {
        this.deviceTotal = deviceTotal;
    }

    public int getDeviceOnline() {
        return deviceOnline;
    }

    public void setDeviceOnline(int deviceOnline) {
        this.deviceOnline = deviceOnline;
    }

    public int getDeviceImageType() {
        return deviceImageType;
    }

    public void setDeviceImageType(int deviceImageType) {
        this.deviceImageType = deviceImageType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Room reads the boolean field through this is-prefixed getter.
     */
    public boolean isExpandStatus() {
        return expandStatus;
    }

    public void setExpandStatus(boolean expandStatus) {
        this.expandStatus = expandStatus;
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getChannelTotalNum() {
        return channelTotalNum;
    }

    public void setChannelTotalNum(int channelTotalNum) {
        this.channelTotalNum = channelTotalNum;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * Reads 0 unless set, whether from Java or from the column default.
     */
    public int getCloudStatus() {
        return cloudStatus;
    }

    public void setCloudStatus(int cloudStatus) {
        this.cloudStatus = cloudStatus;
    }
}
