/*
 * Holds another Gson-mapped alarm message with public fields plus accessors. Besides MessageItem's
 * fields it carries a type name, alarm time, master flag, area id and recording details: whether a
 * recording exists, an m3u8 address and a storage path. It has no userId, createTime or subtype
 * parser, so subtypeValue is only returned as raw text.
 */
package com.taltator.ibpct.model.room.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewMessageItem {
    @SerializedName("am_id")
    public long amId;
    @SerializedName("device_id")
    public String deviceId = "";
    public String pic = "";
    @SerializedName("device_name")
    public String deviceName = "";
    @SerializedName("is_read")
    public int isRead;
    public List<String> subtypes;
    /**
     * Raw text kept next to the subtypes list; this class does not parse it or relate the two.
     */
    public String subtypeValue;

    @SerializedName("device_model")
    public String deviceModel = "";
    public String type = "";
    /**
     * Channel is text defaulting to "0". deviceId, pic, name, model, type and eventId start empty,
     * while typeName, areaId, m3u8Address and storagePath start null when the JSON omits them.
     */
    public String channel = "0";
    @SerializedName("type_name")
    public String typeName;
    @SerializedName("event_id")
    public String eventId = "";

    /**
     * alarm_time is kept as a raw long; nothing here converts it or fixes its unit.
     */
    @SerializedName("alarm_time")
    public long alarmTime;
    /**
     * is_master arrives as an int, not a boolean, so callers compare it with a number.
     */
    @SerializedName("is_master")
    public int isMaster;
    @SerializedName("area_id")
    public String areaId;
    /**
     * have_videotape is also an int, read on its own and not tied to whether m3u8Address or
     * storagePath is present.
     */
    @SerializedName("have_videotape")
    public int haveVideotape;
    @SerializedName("m3u8_address")
    public String m3u8Address;
    @SerializedName("storage_path")
    public String storagePath;

    /**
     * Plain accessors over the public fields, so a direct field write and a setter call have the
     * same effect.
     */
    public long getAlarmTime() {
        return alarmTime;
    }

    public long getAmId() {
        return amId;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getEventId() {
        return eventId;
    }

    public int getHaveVideotape() {
        return haveVideotape;
    }

    public int getIsMaster() {
        return isMaster;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getM3u8Address() {
        return m3u8Address;
    }

    public String getPic() {
        return pic;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public String getSubtypeValue() {
        return subtypeValue;
    }

    public List<String> getSubtypes() {
        return subtypes;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setAmId(long amId) {
        this.amId = amId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setHaveVideotape(int haveVideotape) {
        this.haveVideotape = haveVideotape;
    }

    public void setIsMaster(int isMaster) {
        this.isMaster = isMaster;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setM3u8Address(String m3u8Address) {
        this.m3u8Address = m3u8Address;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    public void setSubtypeValue(String subtypeValue) {
        this.subtypeValue = subtypeValue;
    }

    public void setSubtypes(List<String> subtypes) {
        this.subtypes = subtypes;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
