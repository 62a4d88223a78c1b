package com.taltator.ibpct.model.room.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One tier of the own cloud's packages ("basics", advanced, high) with its menus.
 */
public class SelfCloudPackage {
    @SerializedName("version_id")
    public String versionId;

    @SerializedName("version_name")
    public String versionName;

    @SerializedName("data")
    public List<SelfCloudPackageMenu> data;
}
