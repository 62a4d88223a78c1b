package com.taltator.ibpct.model.remote.own.api.btv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One device of SelfMessageRequestBody.device_list: the device id and the channels whose alarms
 * are asked for.
 */
public class SelfDeviceParams {
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("channel")
    public List<Integer> channel;
}
