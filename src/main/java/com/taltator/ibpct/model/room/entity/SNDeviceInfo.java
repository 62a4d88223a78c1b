/*
 * Serial-number device used both as a Room row and as a Gson shape: device_id, device_name and
 * is_ipc fill the fields, and the device id is the table key.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * A device added by its serial number.
 */
@Entity
public class SNDeviceInfo {
    /**
     * A JSON reply without device_id leaves the empty string here, because the field starts with
     * that value.
     */
    @PrimaryKey
    @NonNull
    @SerializedName("device_id")
    private String deviceId = "";

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("is_ipc")
    private int isIpc;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getIsIpc() {
        return isIpc;
    }

    public void setIsIpc(int isIpc) {
        this.isIpc = isIpc;
    }

    /**
     * True only when is_ipc is exactly 1. A value of 0 or 2, or a missing key that leaves the
     * field at 0, all give false.
     */
    public boolean isIPC() {
        return isIpc == 1;
    }
}
