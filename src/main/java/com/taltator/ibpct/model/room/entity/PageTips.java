package com.taltator.ibpct.model.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Single row (id 2006): 1 once the first-use tip of the live, message or playback page was shown.
 */
@Entity
public class PageTips {
    @PrimaryKey
    public int id = 2006;

    public int live;

    public int msg;

    public int playback;
}
