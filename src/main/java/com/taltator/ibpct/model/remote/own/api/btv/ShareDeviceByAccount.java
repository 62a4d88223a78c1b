package com.taltator.ibpct.model.remote.own.api.btv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A device (and its channels) shared with another account, or to be put in a share QR code.
 */
public class ShareDeviceByAccount {
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("channel")
    public List<Integer> channel;
    @SerializedName("user_name")
    public String userName;
}
