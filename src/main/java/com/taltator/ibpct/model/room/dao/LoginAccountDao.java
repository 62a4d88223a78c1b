package com.taltator.ibpct.model.room.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.taltator.ibpct.model.room.entity.LoginAccount;

/**
 * Sign-in data per account.
 */
@Dao
public interface LoginAccountDao {
    @Query("SELECT * FROM LoginAccount WHERE userId = :userId")
    LoginAccount query(String userId);
}
