/*
 * Holds the state of the cloud package currently active on a device channel: package name, status,
 * the start and end of the service period, remaining days and remaining video count. iotId and the
 * order, package and count fields come from snake_case JSON keys via Gson. deviceId, channel and
 * status are matched by field name. Nothing here derives one value from another; each is stored
 * and returned as given.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
@Entity(primaryKeys = {"deviceId", "channel"})
public class CloudCurrentPackageInfo {

    @SerializedName(value = "iot_id")
    private String iotId;
    @NonNull
    private String deviceId;
    private int channel;

    private int status;

    /**
     * Times are ints, not longs, so they hold only values within the int range; this code does not
     * fix the unit.
     */
    @SerializedName(value = "order_end_time")       // 云服务周期的结束时间
    private int orderEndTime;

    @SerializedName("order_start_time")
    private int orderStartTime;

    @SerializedName(value = "package_name")
    private String packageName;

    @SerializedName(value = "service_day")
    private int serviceDay;                   // 剩余天数

    @SerializedName(value = "video_num")
    private int videoNum;                     // 剩余可录制视频数目

    /**
     * Leaves out deviceId, channel and orderStartTime, so records for different channels can print
     * alike.
     */
    @Override
    public String toString() {
        return "CloudCurrentPackageInfo{" +
                "iotId='" + iotId + '\'' +
                ", status=" + status +
                ", packageName='" + packageName + '\'' +
                ", orderEndTime=" + orderEndTime +
                ", serviceDay=" + serviceDay +
                ", videoNum=" + videoNum +
                '}';
    }

    public int getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIotId() {
        return iotId;
    }

    public int getOrderEndTime() {
        return orderEndTime;
    }

    public int getOrderStartTime() {
        return orderStartTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getServiceDay() {
        return serviceDay;
    }

    public int getStatus() {
        return status;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setOrderEndTime(int orderEndTime) {
        this.orderEndTime = orderEndTime;
    }

    public void setOrderStartTime(int orderStartTime) {
        this.orderStartTime = orderStartTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setServiceDay(int serviceDay) {
        this.serviceDay = serviceDay;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }
}
