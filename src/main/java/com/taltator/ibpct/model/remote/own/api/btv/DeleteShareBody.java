package com.taltator.ibpct.model.remote.own.api.btv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The users a device is no longer shared with.
 */
public class DeleteShareBody {
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("user_names")
    public List<String> userNames;
}
