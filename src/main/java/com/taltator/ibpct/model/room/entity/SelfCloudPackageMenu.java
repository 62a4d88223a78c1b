package com.taltator.ibpct.model.room.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A menu of a package tier: a title and its items.
 */
public class SelfCloudPackageMenu {
    @SerializedName("title")
    public String title;

    @SerializedName("sub_title")
    public String subTitle;

    @SerializedName("list")
    public List<SelfCloudPackageMenuItem> list;
}
