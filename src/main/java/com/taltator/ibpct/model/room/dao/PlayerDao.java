/*
 * Stores each play list's entries as PlayerItem rows tagged with a playType string and ordered by
 * position. A list can be observed or read once in position order, and one entry can be looked up
 * by type and position. clearAll and changePlayType act on a whole list at once.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.taltator.ibpct.player.PlayerItem;

import java.util.List;

/**
 * Play lists, keyed by play type ("<user>;<play type>").
 */
@Dao
public interface PlayerDao {
    /**
     * Returns how many entries were removed, or 0 for an unknown play type.
     */
    @Query("DELETE FROM PlayerItem WHERE playType = :playType")
    int clearAll(String playType);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PlayerItem playerItem);

    /**
     * Entries whose key is already stored overwrite the old rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PlayerItem> playerItemList);

    /**
     * Moves every entry of play list fromPlayType to play list toPlayType.
     */
    @Query("UPDATE PlayerItem SET playType = :toPlayType WHERE playType = :fromPlayType")
    int changePlayType(String fromPlayType, String toPlayType);

    @Query("SELECT * FROM PlayerItem WHERE playType = :playType ORDER BY position")
    LiveData<List<PlayerItem>> queryPlayList(String playType);

    /**
     * A blocking version of queryPlayList that returns the same order.
     */
    @Query("SELECT * FROM PlayerItem WHERE playType = :playType ORDER BY position")
    List<PlayerItem> queryPlayList2(String playType);
    /**
     * Returns null when no entry is at that position; if several rows match, Room returns the
     * first.
     */
    @Query("SELECT * FROM PlayerItem WHERE playType = :playType AND position = :position")
    PlayerItem query(String playType, int position);
}
