package com.taltator.ibpct.model.room.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of an account check in a password reset: the token that the code check and the new
 * password are sent with.
 */
public class CheckAccountItem {
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
