/*
 * A Gson-bound record of one door's result for a password. door_guid, door_name and use_time are
 * mapped to camelCase fields, and message and status are matched by field name.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

public class PasswordOpenDetail {
    @SerializedName("door_guid")
    private String doorGuid;
    @SerializedName("door_name")
    private String doorName;
    private String message;
    private String status;

    public String getDoorGuid() {
        return doorGuid;
    }

    public String getDoorName() {
        return doorName;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Declared after the getters; Gson binds by field, so its position in the class has no effect.
     */
    @SerializedName("use_time")
    private String useTime;

    public String getUseTime() {
        return useTime;
    }

    public void setDoorGuid(String doorGuid) {
        this.doorGuid = doorGuid;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }
}
