package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * Days of a month that hold cloud video of a channel.
 */
@Entity(primaryKeys = {"deviceId", "channel"})
public class CloudVideoDateInMonth {
    @NonNull
    public String deviceId = "";

    public int channel;

    public String dateString;
}
