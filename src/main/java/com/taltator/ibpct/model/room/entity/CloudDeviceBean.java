package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * A device with cloud storage and the time its service ends.
 */
@Entity
public class CloudDeviceBean {
    @PrimaryKey
    @NonNull
    @SerializedName("device_id")
    public String deviceId = "";

    @SerializedName("end_time")
    public long endTime;
}
