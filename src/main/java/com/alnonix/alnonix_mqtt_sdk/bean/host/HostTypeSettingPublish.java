/*
 * Builds the message that sets a host's type. It puts the new value under gateway_type, beside
 * opCmd 30000 with opCode w, an empty config, and the system subtype and type.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class HostTypeSettingPublish extends DataPublish {
    @SerializedName("gateway_type")
    private String hostType;

    public HostTypeSettingPublish(String userId,
                                  String hostId,
                                  String hostType) {
        super();
        // This assignment is independent of the base setters that follow, so their relative order
        // has no effect.
        this.hostType = hostType;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("30000");
        setOpCode("w");
        setSubtype("alnonix-system");
        setType("system");
    }

    public String getHostType() {
        return hostType;
    }

    public void setHostType(String hostType) {
        this.hostType = hostType;
    }
}
