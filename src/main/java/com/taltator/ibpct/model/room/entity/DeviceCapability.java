/*
 * Room entity keyed by device id that holds what a device reports it can do; DeviceInfo carries
 * one per device, and it is stored as its own row.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * What a device can do, as the device reports it.
 */
@Entity
public class DeviceCapability {
    /**
     * A non-null primary key, so each device has at most one capability row.
     */
    @PrimaryKey
    @NonNull
    private String deviceId = "";

    /**
     * Stored as the int the device sent, not as a boolean.
     */
    private int deviceIntercomEnable;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceIntercomEnable() {
        return deviceIntercomEnable;
    }

    public void setDeviceIntercomEnable(int deviceIntercomEnable) {
        this.deviceIntercomEnable = deviceIntercomEnable;
    }
}
