package com.taltator.ibpct.model.remote.own.api.btv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The alarm messages a read-status or delete call is about, by am_id.
 */
public class DeleteMessageBody {
    @SerializedName("am_ids")
    public List<String> amIds;

    public DeleteMessageBody(List<String> amIds) {
        this.amIds = amIds;
    }
}
