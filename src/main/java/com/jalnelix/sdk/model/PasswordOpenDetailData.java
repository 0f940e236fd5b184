/*
 * A Gson-bound wrapper holding a password, its apply_time as a raw string and the
 * PasswordOpenDetail records found under the key list.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PasswordOpenDetailData {
    private String password;
    @SerializedName("apply_time")
    private String applyTime;
    /**
     * Stays null when the key is absent, so callers must check it before iterating.
     */
    private List<PasswordOpenDetail> list;

    public String getPassword() {
        return password;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public List<PasswordOpenDetail> getList() {
        return list;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setList(List<PasswordOpenDetail> list) {
        this.list = list;
    }
}
