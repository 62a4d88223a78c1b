package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Sign-in data of one account, for signing in again when the session ends:
 * loginType 1 password (account, password), 2 Google and 3 WeChat (token).
 */
@Entity
public class LoginAccount {
    @PrimaryKey
    @NonNull
    public String userId = "";

    public int loginType;

    public String account;

    public String password;

    public String token;
}
