/*
 * A reply holding a host id and an integer progress, outside the DataRecv hierarchy.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;

public class HostUpdateProgressRecv {
    @SerializedName("host_id")
    private String hostId;

    /**
     * Starts at -1, and Gson keeps this initializer's value when progress is missing, so such a
     * reply reads as -1, not 0.
     */
    private int progress = -1;

    public String getHostId() {
        return hostId;
    }

    public int getProgress() {
        return progress;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
