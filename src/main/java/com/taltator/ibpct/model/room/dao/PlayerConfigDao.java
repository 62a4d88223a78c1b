/*
 * Keeps the player settings in one table and reads them with LIMIT 1, so only the first row counts
 * if more exist.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.taltator.ibpct.player.PlayerConfig;

/**
 * The player settings row.
 */
@Dao
public interface PlayerConfigDao {
    /**
     * A blocking read that returns null before any settings are inserted.
     */
    @Query("SELECT * FROM PlayerConfig LIMIT 1")
    PlayerConfig query();

    @Query("SELECT * FROM PlayerConfig LIMIT 1")
    LiveData<PlayerConfig> queryPlayerConfig();

    /**
     * A row with the same key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPlayerConfig(PlayerConfig playerConfig);
}
