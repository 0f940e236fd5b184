/*
 * Binds a password response through Gson: the password, its expiry string and a list of DoorStatus
 * entries.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PasswordOpenData {
    private String password;
    /**
     * The field is named destroy_time, but Gson reads it from the key expired_time; a key
     * literally named destroy_time is ignored.
     */
    @SerializedName("expired_time")
    private String destroy_time;
    private List<DoorStatus> list;

    public String getPassword() {
        return password;
    }

    public String getDestroy_time() {
        return destroy_time;
    }

    public List<DoorStatus> getList() {
        return list;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDestroy_time(String destroy_time) {
        this.destroy_time = destroy_time;
    }

    public void setList(List<DoorStatus> list) {
        this.list = list;
    }
}
