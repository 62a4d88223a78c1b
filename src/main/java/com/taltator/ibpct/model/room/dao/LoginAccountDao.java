/*
 * Keeps sign-in records per user id; one record can be read by id, or the whole set can be
 * observed.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.room.Dao;
import androidx.lifecycle.LiveData;
import androidx.room.OnConflictStrategy;
import androidx.room.Insert;
import androidx.room.Query;

import com.taltator.ibpct.model.room.entity.LoginAccount;

import java.util.List;

/**
 * Sign-in data per account.
 */
@Dao
public interface LoginAccountDao {
    /**
     * Returns null when no row matches the user id.
     */
    @Query("SELECT * FROM LoginAccount WHERE userId = :userId")
    LoginAccount query(String userId);

    /**
     * A row with the same primary key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LoginAccount loginAccount);

    /**
     * Emits again whenever any LoginAccount row changes.
     */
    @Query("SELECT * FROM LoginAccount")
    LiveData<List<LoginAccount>> queryAll();
}
