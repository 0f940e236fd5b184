/*
 * Groups do-not-disturb settings read by Gson: the app-wide switch and the current state, plus a
 * per-room list of DisturbInfo entries that repeat the same two keys for each room_id.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisturbData {

    @SerializedName("app_status")    //手机端免打扰开关
    private String appStatus;
    @SerializedName("call_status")   //手机端当前免打扰状态
    private String callStatus;
    /**
     * The list is null when room_disturb_list is missing from the JSON, since the field has no
     * initialiser.
     */
    @SerializedName("room_disturb_list")
    private List<DisturbInfo> roomDisturbList;

    public String getAppStatus() {
        return appStatus;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public List<DisturbInfo> getRoomDisturbList() {
        return roomDisturbList;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public void setRoomDisturbList(List<DisturbInfo> roomDisturbList) {
        this.roomDisturbList = roomDisturbList;
    }
}
