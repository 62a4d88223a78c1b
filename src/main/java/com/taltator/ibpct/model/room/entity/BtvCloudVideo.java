/*
 * Describes one cloud-recorded video as Gson maps it from JSON. channel and type are matched by
 * field name, and the rest by their snake_case keys. It only stores and returns values, with
 * nothing derived or validated.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
@Entity(primaryKeys = {"vlId"})
public class BtvCloudVideo {

    private int channel;
    @SerializedName("create_time"/*云录制视频创建时间*/)
    private long createTime;
    @SerializedName("device_id"/*设备id*/)
    private String deviceId;
    private String type;
    @SerializedName("video_url"/*视频播放地址*/)
    private String videoUrl;
    /**
     * vl_id is read into a long, so identifiers past the int range are kept whole.
     */
    @SerializedName("vl_id")
    private long vlId;

    public int getChannel() {
        return channel;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public long getVlId() {
        return vlId;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVlId(long vlId) {
        this.vlId = vlId;
    }
}
