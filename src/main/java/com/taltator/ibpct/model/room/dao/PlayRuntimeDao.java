/*
 * Keeps the play screens' runtime state in Room. A PlayRuntimeConfig row per play type holds the
 * list size, the page sizes and the chosen screen. PlayData, PlaybackProcess, PlayViewStatus and
 * PlayPasswordError rows are keyed by screen position. The setters only update an existing config
 * row, so insertPlayConfig must run first for a play type, or they change nothing and return 0.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.taltator.ibpct.player.PlayData;
import com.taltator.ibpct.player.PlayRuntimeConfig;
import com.taltator.ibpct.player.PlayViewStatus;

/**
 * Runtime state of the play screens: one layout row per play list and one state row per screen
 * position.
 */
@Dao
public interface PlayRuntimeDao {
    /**
     * Clears the PlayData of every position at once; the next three methods do the same for the
     * other per-position tables.
     */
    @Query("DELETE FROM PlayData")
    int clearAll();

    @Query("DELETE FROM PlaybackProcess")
    int clearAllPlaybackProcess();

    @Query("DELETE FROM PlayPasswordError")
    int clearAllPlayPasswordError();

    @Query("DELETE FROM PlayViewStatus")
    int clearAllPlayViewStatus();

    /**
     * Drops the row of one screen position and leaves the others.
     */
    @Query("DELETE FROM PlayData WHERE position = :position")
    int clearPosition(int position);

    @Query("DELETE FROM PlaybackProcess WHERE position = :position")
    int clearPositionPlaybackProcess(int position);

    /**
     * Removes one play type's config; setters for that type return 0 until it is inserted again.
     */
    @Query("DELETE FROM PlayRuntimeConfig WHERE playType = :playType")
    int delete(String playType);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPlayConfig(PlayRuntimeConfig playRuntimeConfig);

    /**
     * Overwrites any row with the same key, so saving a position's data again replaces it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPlayData(PlayData playData);

    /**
     * Shares its name with the PlayData insert; Room picks the PlayViewStatus table from the
     * parameter type.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPlayData(PlayViewStatus playViewStatus);

    /**
     * Returns null when no data is stored for that position.
     */
    @Query("SELECT * FROM PlayData WHERE position = :position")
    PlayData query2(int position);

    @Query("SELECT * FROM PlayRuntimeConfig WHERE playType = :playType")
    PlayRuntimeConfig queryPlayRuntimeConfig(String playType);

    @Query("SELECT * FROM PlayRuntimeConfig WHERE playType = :playType")
    LiveData<PlayRuntimeConfig> queryLiveDataPlayRuntimeConfig(String playType);

    /**
     * Writes the position as given; only setPlayPlayListSize bounds it. For example, a list size
     * of 3 turns a chosen 5 into 2, and a size of 0 turns it into 0.
     */
    @Query("UPDATE PlayRuntimeConfig SET currentScreenPosition = :currentScreenPosition WHERE playType = :playType")
    int setPlayChoosePosition(String playType, int currentScreenPosition);

    /**
     * A list shorter than the chosen screen brings the chosen screen back to its last entry.
     */
    @Query("UPDATE PlayRuntimeConfig SET playListSize = :playListSize, currentScreenPosition = MIN(currentScreenPosition, MAX(:playListSize - 1, 0)) WHERE playType = :playType")
    int setPlayPlayListSize(String playType, int playListSize);

    /**
     * Leaves currentScreenPosition unchanged; the overload below also sets it.
     */
    @Query("UPDATE PlayRuntimeConfig SET pageSize = :pageSize, lastPageSize = :lastPageSize WHERE playType = :playType")
    int setPlayScreenSize(String playType, int pageSize, int lastPageSize);

    /**
     * All three columns change in one UPDATE, so observers of queryLiveDataPlayRuntimeConfig never
     * see the new page size with the old position.
     */
    @Query("UPDATE PlayRuntimeConfig SET pageSize = :pageSize, lastPageSize = :lastPageSize, currentScreenPosition = :currentScreenPosition WHERE playType = :playType")
    int setPlayScreenSize(String playType, int pageSize, int lastPageSize, int currentScreenPosition);
}
