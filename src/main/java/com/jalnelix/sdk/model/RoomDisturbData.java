/*
 * Gson binds call_status and disturb_status into two String fields for one room. The values stay
 * as text and are never parsed here.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

public class RoomDisturbData {
    @SerializedName("call_status")
    private String callStatus;
    @SerializedName("disturb_status")
    private String disturbStatus;

    public String getCallStatus() {
        return callStatus;
    }

    public String getDisturbStatus() {
        return disturbStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public void setDisturbStatus(String disturbStatus) {
        this.disturbStatus = disturbStatus;
    }
}
