/*
 * Room entity that caches a device's raw reply for each channel and request path, so one device
 * and channel pair holds one row per apiPath.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * Last reply (JSON text) of a device to the request at apiPath.
 */
@Entity(primaryKeys = {"deviceId", "channel", "apiPath"})
public class DeviceConfig {
    // Part of the composite key with channel and apiPath; Room requires key columns to be
    // non-null, hence the @NonNull on both strings.
    @NonNull
    private String deviceId = "";

    private int channel;

    @NonNull
    private String apiPath = "";

    // Unparsed reply text; whoever reads it parses it according to apiPath.
    private String data;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getApiPath() {
        return apiPath;
    }

    public void setApiPath(String apiPath) {
        this.apiPath = apiPath;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
