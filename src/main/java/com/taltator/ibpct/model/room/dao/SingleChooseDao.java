package com.taltator.ibpct.model.room.dao;

import androidx.room.Dao;

/**
 * Single-choice state (table SingleChoiceStatus).
 */
@Dao
public interface SingleChooseDao {
}
