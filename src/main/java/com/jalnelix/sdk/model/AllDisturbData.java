/*
 * Holds two do-not-disturb status strings. Gson reads them from JSON, matching each field through
 * the key in its @SerializedName, and the class adds no checks or conversion.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

public class AllDisturbData {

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
