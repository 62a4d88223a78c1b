/*
 * Holds the reply of a forgotten-password email check: the email address, a session id and a
 * cookie. Gson maps each String from email_addr, session_id and cookie, and the class only stores
 * and returns them through plain accessors.
 */
package com.taltator.ibpct.model.room.entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class CheckForgetPasswordEmailResult {

    @SerializedName(value = "email_addr")
    private String email;
    @SerializedName(value = "session_id")
    private String sessionId;
    @SerializedName(value = "cookie")
    private String cookie;

    public String getCookie() {
        return cookie;
    }

    public String getEmail() {
        return email;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
