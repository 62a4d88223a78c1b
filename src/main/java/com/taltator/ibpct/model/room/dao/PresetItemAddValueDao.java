/*
 * Saves the presets of one device channel. clearAll followed by insertAll rewrites them, and reads
 * return them sorted by position.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.taltator.ibpct.model.room.entity.PresetItemAddValue;

import java.util.List;

/**
 * PTZ presets added to a channel's cruise.
 */
@Dao
public interface PresetItemAddValueDao {
    @Query("SELECT * FROM PresetItemAddValue WHERE deviceId = :deviceId AND channel = :channel ORDER BY position")
    List<PresetItemAddValue> presetItemAddValueList2(String deviceId, int channel);

    /**
     * No onConflict is set, so Room aborts and throws on a key conflict.
     */
    @Insert
    void insertAll(List<PresetItemAddValue> presetItemAddValueList);

    /**
     * Returns the number of presets removed.
     */
    @Query("DELETE FROM PresetItemAddValue WHERE deviceId = :deviceId AND channel = :channel")
    int clearAll(String deviceId, int channel);
}
