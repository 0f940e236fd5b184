/*
 * Holds one room's do-not-disturb entry from JSON: the switch state, the call status and the room
 * id it applies to. Each is a string that Gson maps through its @SerializedName key.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

public class DisturbInfo {

    @SerializedName("app_status")   //开关状态
    private String appStatus;
    @SerializedName("call_status")
    private String callStatus;
    @SerializedName("room_id")
    private String roomId;

    public String getAppStatus() {
        return appStatus;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }


}
