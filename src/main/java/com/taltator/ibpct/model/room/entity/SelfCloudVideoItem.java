/*
 * Alarm event used both as a Room row keyed by am_id and as a Gson shape of the server reply.
 * chooseStatus and userId have no SerializedName, so Gson fills them only from keys spelled
 * exactly that way; otherwise they are set locally.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * An alarm event of a device, with its picture and recorded video.
 */
@Entity
public class SelfCloudVideoItem {
    /**
     * A reply without am_id keeps the empty string, so two such items would share one key.
     */
    @PrimaryKey
    @NonNull
    @SerializedName("am_id")
    public String amId = "";

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("channel")
    public int channel;

    @SerializedName("pic")
    public String pic;

    @SerializedName("type")
    public int type;

    @SerializedName("alarm_time")
    public int alarmTime;

    @SerializedName("is_read")
    public int isRead;

    @SerializedName("event_id")
    public String eventId;

    @SerializedName("type_name")
    public String typeName;

    @SerializedName("device_name")
    public String deviceName;

    @SerializedName("device_model")
    public String deviceModel;

    /**
     * Copied as an int flag; when the key is missing it stays 0.
     */
    @SerializedName("have_videotape")
    public int haveVideotape;

    /**
     * No JSON name and not set here; a new object starts at 0.
     */
    public int chooseStatus;

    public String userId;
}
