package com.taltator.ibpct.model.remote.own.api.btv;

import com.google.gson.annotations.SerializedName;

/**
 * The device whose share users are asked for.
 */
public class ShareUserBody {
    @SerializedName("device_id")
    public String deviceId;

    public ShareUserBody(String deviceId) {
        this.deviceId = deviceId;
    }
}
