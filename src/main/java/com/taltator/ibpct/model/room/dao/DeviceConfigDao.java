/*
 * Caches device replies keyed by device, channel and request path, and observers of query see each
 * later insert for that key.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.taltator.ibpct.model.room.entity.DeviceConfig;

/**
 * Device replies stored per device, channel and request path.
 */
@Dao
public interface DeviceConfigDao {
    @Query("SELECT * FROM DeviceConfig WHERE deviceId = :deviceId AND channel = :channel AND apiPath = :apiPath")
    LiveData<DeviceConfig> query(String deviceId, int channel, String apiPath);

    /**
     * REPLACE overwrites a stored row with the same primary key, so observers see the newest
     * reply.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DeviceConfig deviceConfig);
}
