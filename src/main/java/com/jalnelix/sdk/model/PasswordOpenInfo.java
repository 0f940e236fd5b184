/*
 * A Gson-bound record of one password entry. The password id and apply time are mapped from
 * snake_case keys, while password, status and message are matched by field name.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

public class PasswordOpenInfo {
    private String password;
    @SerializedName("apply_time")
    private String applyTime;
    @SerializedName("password_id")
    private String passwordId;
    /**
     * Kept as a string; nothing here interprets it, and an absent key leaves it null.
     */
    private String status;
    private String message;

    public String getPassword() {
        return password;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getPasswordId() {
        return passwordId;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setPasswordId(String passwordId) {
        this.passwordId = passwordId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
