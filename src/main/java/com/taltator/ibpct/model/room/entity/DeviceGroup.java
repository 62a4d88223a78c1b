/*
 * Room entity and Gson model for a user's device group, read from the JSON keys cate_id and
 * cate_name. The key is userId plus groupId, so the same group id can be stored under several
 * users.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

/**
 * A device group of a user's account.
 */
@Entity(primaryKeys = {"userId", "groupId"})
public class DeviceGroup {
    // Has no @SerializedName, so Gson fills it only from a JSON key named userId.
    @NonNull
    private String userId = "";

    // The same JSON key that DeviceInfo maps to cateId, so a device's cateId can be matched to a
    // group's id.
    @SerializedName("cate_id")
    private long groupId;

    @SerializedName("cate_name")
    private String groupName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
