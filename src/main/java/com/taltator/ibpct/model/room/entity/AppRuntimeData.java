package com.taltator.ibpct.model.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Single row (id 2006) holding whether a user is logged in.
 */
@Entity
public class AppRuntimeData {
    @PrimaryKey
    public int id = 2006;

    public int loginStatus;

    public boolean isLoginStatus() {
        return loginStatus == 1;
    }
}
