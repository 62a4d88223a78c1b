/*
 * Keeps, for each device, the users it is shared with. The list is observed through LiveData, and
 * clear followed by insert replaces it.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.OnConflictStrategy;
import androidx.room.Insert;
import androidx.room.Query;

import com.taltator.ibpct.model.room.entity.DeviceShareUserInfo;

import java.util.List;

/**
 * Users a device is shared with.
 */
@Dao
public interface ShareDao {
    /**
     * Emits an empty list, not null, when the device has no rows.
     */
    @Query("SELECT * FROM DeviceShareUserInfo WHERE deviceId = :deviceId")
    LiveData<List<DeviceShareUserInfo>> query(String deviceId);

    @Query("DELETE FROM DeviceShareUserInfo WHERE deviceId = :deviceId")
    int clear(String deviceId);

    /**
     * A stored deviceId and userId pair is overwritten, which refreshes fields such as the user
     * name.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<DeviceShareUserInfo> deviceShareUserInfoList);
}
