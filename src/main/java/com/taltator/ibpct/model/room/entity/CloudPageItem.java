package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * Cached JSON text of a cloud package page, per device and channel.
 */
@Entity(primaryKeys = {"cameraId", "mode"})
public class CloudPageItem {
    @NonNull
    public String cameraId = "";

    public int mode;

    public String data;
}
