/*
 * Describes one channel with cloud service and the time that service ends, as Gson reads it from
 * JSON. channel is matched by its field name.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
@Entity(primaryKeys = {"deviceId", "channel"})
public class CloudChannelBean {

    @SerializedName(value = "channel_name")
    private String channelName;

    @SerializedName(value = "end_time"/*过期时间*/)
    private long endTime;

    private int channel;
    /**
     * Starts as "" rather than null, so a reply without device_id still gives a non-null
     * getDeviceId, unless null is set or sent explicitly.
     */
    @SerializedName(value = "device_id"/*设备ID*/)
    @NonNull
    private String deviceId = "";

    public int getChannel() {
        return channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
