/*
 * Config-type request (opCmd 10052, opCode u) that sets a host's security mode, sending mode and
 * update_time in the body.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class HostSecuritySettingPublish extends DataPublish {
    private boolean mode;
    @SerializedName("update_time")
    private String updateTime;

    /**
     * Mode and update_time use the same keys as HostSecurity.Recv.Config, so a read entry's values
     * can be sent back as they are. UpdateTime is passed through without any formatting or check.
     */
    public HostSecuritySettingPublish(String userId, String hostId, boolean mode, String updateTime) {
        setUserId(userId);
        setHostId(hostId);
        setOpCode("u");
        setOpCmd("10052");
        setSubtype("alnonix-config");
        setType("config");
        this.mode = mode;
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isMode() {
        return mode;
    }

    public void setMode(boolean mode) {
        this.mode = mode;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
