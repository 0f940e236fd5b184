/*
 * Config-type request (opCmd 10017, opCode u) that renames a host; the new name travels in
 * host_name while config stays an empty string.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class HostChangeNamePublish extends DataPublish {
    @SerializedName("host_name")
    private String hostName;//主机名

    public HostChangeNamePublish(String hostId, String userId, String hostName) {
        // The name is stored as given, with no check, so null or an empty name is passed through
        // unchanged.
        this.hostName = hostName;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("10017");
        setOpCode("u");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}
