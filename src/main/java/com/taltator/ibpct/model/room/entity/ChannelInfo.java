/*
 * Holds one channel of a device as parsed from JSON, plus userId and deviceId, which carry no key
 * annotation and are matched by their field names. favorite is kept as a 0/1 int behind boolean
 * accessors. Numeric fields default to 0 when their key is absent. The other members are plain
 * accessors.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

@Entity(primaryKeys = {"userId", "deviceId", "channel"})
public class ChannelInfo {
    /**
     * Public and int-valued. Only 1 reads as a favourite through isFavorite, and setFavorite
     * writes only 1 or 0.
     */
    public int favorite = 0;
    @NonNull
    private String userId;
    @NonNull
    private String deviceId;
    @SerializedName(value = "cate_id")
    private long cateId = 0;
    @SerializedName(value = "channel_name")
    private String channelName;
    @SerializedName(value = "channel_status")
    private String channelStatus;
    @SerializedName(value = "channel")
    private int channel = 0;
    @SerializedName(value = "order_num")
    private int orderNum = 0;
    @SerializedName(value = "replay_data_rate")
    private int replayDataRate = 0;
    @SerializedName(value = "replay_video_type")
    private int replayVideoType = 0;
    /**
     * use_new_cs is stored as a raw int and returned unchanged; no method here interprets it.
     */
    @SerializedName(value = "use_new_cs")
    private int useNewCs = 0;

    /**
     * Leaves out userId, favorite, channelStatus and useNewCs. It also prints cateId in quotes
     * even though it is a long, so the text does not mirror the field types.
     */
    @Override
    public String toString() {
        return "ChannelInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", cateId='" + cateId + '\'' +
                ", channelName='" + channelName + '\'' +
                ", channel=" + channel +
                ", orderNum=" + orderNum +
                ", replayDataRate=" + replayDataRate +
                ", replayVideoType=" + replayVideoType +
                '}';
    }

    public long getCateId() {
        return cateId;
    }

    public int getChannel() {
        return channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelStatus() {
        return channelStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public int getReplayDataRate() {
        return replayDataRate;
    }

    public int getReplayVideoType() {
        return replayVideoType;
    }

    public int getUseNewCs() {
        return useNewCs;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Any value other than 1, including one written straight to the public field, counts as not a
     * favourite.
     */
    public boolean isFavorite() {
        return favorite == 1;
    }

    public void setCateId(long cateId) {
        this.cateId = cateId;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelStatus(String channelStatus) {
        this.channelStatus = channelStatus;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite ? 1 : 0;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setReplayDataRate(int replayDataRate) {
        this.replayDataRate = replayDataRate;
    }

    public void setReplayVideoType(int replayVideoType) {
        this.replayVideoType = replayVideoType;
    }

    public void setUseNewCs(int useNewCs) {
        this.useNewCs = useNewCs;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
