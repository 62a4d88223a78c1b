package com.taltator.ibpct.model.remote.own.api.btv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The cloud recordings (alarm ids) to delete.
 */
public class DeleteCloudVideoBody {
    @SerializedName("am_ids")
    public List<String> amIds;
}
