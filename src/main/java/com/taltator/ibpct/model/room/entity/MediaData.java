/*
 * Describes one locally saved picture or video: where the file and its thumbnail live, when it was
 * recorded, which user and device channel it belongs to, and whether it is chosen in the UI.
 * mediaType holds IMAGE or VIDEO.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 媒体库数据
 */
@Entity
public class MediaData {
    /**
     * Codes for mediaType; the setter does not limit the field to them.
     */
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    /**
     * 数据库Id
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    /**
     * 关联用户id
     */
    private String userId;

    /**
     * 外部文件存储全路径
     */
    private String filePath;

    /**
     * 外部文件存储名称
     */
    private String name;

    /**
     * 媒体类型 1-图片，2-视频
     */
    private int mediaType;

    /**
     * 录制时间，时间戳，单位毫秒
     */
    private long time;

    /**
     * 关联设备ID
     */
    private String deviceId;

    /**
     * 关联设备通道
     */
    private int channel;

    /**
     * 媒体来源
     */
    private String source;

    /**
     * 默认未否
     */
    private int chooseStatus = 0;

    /**
     * 缩略图存储路径
     */
    private String thumbnail = "";

    /**
     * Leaves out thumbnail and chooseStatus and prints every other field.
     */
    @Override
    public String toString() {
        return "MediaData{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", filePath='" + filePath + '\'' +
                ", mediaType=" + mediaType +
                ", time=" + time +
                ", deviceId='" + deviceId + '\'' +
                ", channel=" + channel +
                ", source='" + source + '\'' +
                '}';
    }

    public int getChannel() {
        return channel;
    }

    /**
     * chooseStatus is a raw int starting at 0, not a boolean; callers compare it themselves.
     */
    public int getChooseStatus() {
        return chooseStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getId() {
        return id;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChooseStatus(int chooseStatus) {
        this.chooseStatus = chooseStatus;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
