/*
 * Keeps the seen-tips flags in the single PageTips row with id 2006. insertIfAbsent must create
 * that row first, because each setter's UPDATE matches only that id.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.taltator.ibpct.model.room.entity.PageTips;

/**
 * The first-use tips row (id 2006).
 */
@Dao
public interface PageTipsDao {
    /**
     * Emits null while the row does not exist yet.
     */
    @Query("SELECT * FROM PageTips WHERE id = 2006")
    LiveData<PageTips> liveData();

    /**
     * Sets the live flag to 1 and returns 1, or 0 when the row is missing; the two setters below
     * work the same way.
     */
    @Query("UPDATE PageTips SET live = 1 WHERE id = 2006")
    int setLive();

    @Query("UPDATE PageTips SET msg = 1 WHERE id = 2006")
    int setMsg();

    @Query("UPDATE PageTips SET playback = 1 WHERE id = 2006")
    int setPlayback();

    /**
     * Adds the row only when none is stored yet.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertIfAbsent(PageTips pageTips);
}
