/*
 * Gives the home list a paged view of DeviceAll sorted by orderId, which insertAll fills and
 * clearAll empties.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.taltator.ibpct.model.room.entity.DeviceAll;

import java.util.List;

/**
 * Rows of the home device list (table DeviceAll).
 */
@Dao
public interface DeviceAllDao {
    /**
     * Room invalidates this source when DeviceAll changes, so the list pages again after inserts
     * or clears.
     */
    @Query("SELECT * FROM DeviceAll ORDER BY orderId")
    PagingSource<Integer, DeviceAll> pagingSource();

    /**
     * A row whose primary key already exists is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DeviceAll> deviceAllList);

    @Query("DELETE FROM DeviceAll")
    int clearAll();
}
