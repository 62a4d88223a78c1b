/*
 * Stores each user's device groups in Room, keyed by user id. The list can be observed through
 * LiveData or read once, and clearGroup followed by insert replaces the stored set.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.OnConflictStrategy;
import androidx.room.Insert;
import androidx.room.Query;

import com.taltator.ibpct.model.room.entity.DeviceGroup;

import java.util.List;

/**
 * The user's device groups.
 */
@Dao
public interface DeviceGroupDao {
    /**
     * Room runs this query again and emits a new list each time the DeviceGroup table changes.
     */
    @Query("SELECT * FROM DeviceGroup WHERE userId = :userId")
    LiveData<List<DeviceGroup>> liveDataGroup(String userId);

    /**
     * A blocking read of the same rows, for use off the main thread.
     */
    @Query("SELECT * FROM DeviceGroup WHERE userId = :userId")
    List<DeviceGroup> queryGroupList(String userId);

    /**
     * Returns how many rows were removed, or zero when the user has no groups.
     */
    @Query("DELETE FROM DeviceGroup WHERE userId = :userId")
    int clearGroup(String userId);

    /**
     * A group with the same userId and groupId overwrites the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<DeviceGroup> deviceGroupList);
}
