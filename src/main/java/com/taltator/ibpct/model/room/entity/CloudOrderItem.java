/*
 * Represents one cloud-service order for a user's device channel, with order number, package name,
 * start and end times, service cycle and status. Only the annotated fields come from snake_case JSON
 * keys; userId, deviceId, channel and status use their field names. userId, deviceId and orderId
 * start as empty strings, so they stay non-null until set otherwise.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
@Entity(primaryKeys = {"userId", "deviceId", "channel", "orderId"})
public class CloudOrderItem {

    @NonNull
    private String userId = "";

    @NonNull
    private String deviceId = "";

    private int channel;

    /** The cloud's number of the order; it tells apart unpaid orders, which all start at 0. */
    @NonNull
    @SerializedName(value = "order_id")
    private String orderId = "";

    @SerializedName(value = "package_name")
    private String packageName;

    /**
     * Start and end are ints, so any timestamp must fit the int range; no method compares them or
     * checks that start comes before end.
     */
    @SerializedName(value = "start_time"/*开始时间*/)
    private int startTime;

    @SerializedName(value = "end_time")
    private int endTime;

    @SerializedName(value = "service_cycle"/*有效期*/)
    private int serviceCycle;
    private int status;

    /**
     * Omits userId, deviceId and channel, so the text identifies the order only by package, cycle,
     * status and times.
     */
    @Override
    public String toString() {
        return "CloudOrderItem{" +
                "packageName='" + packageName + '\'' +
                ", serviceCycle=" + serviceCycle +
                ", status=" + status +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    public int getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getServiceCycle() {
        return serviceCycle;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setServiceCycle(int serviceCycle) {
        this.serviceCycle = serviceCycle;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
