package com.taltator.ibpct.model.room.dao;

import androidx.room.Dao;

/**
 * Rows of the home device list (table DeviceAll).
 */
@Dao
public interface DeviceAllDao {
}
