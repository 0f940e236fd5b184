/*
 * Builds the message that asks a host to drop a sub-host. It uses opCmd 10017 with opCode u, plus
 * the same subtype and type as the other config messages here.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class HostSlaveCancelPublish extends DataPublish {
    @SerializedName("host_sub")
    private String hostSub;

    public HostSlaveCancelPublish(String userId,
                                  String hostId,
                                  String subHostId) {
        super();
        setUserId(userId);
        setHostId(hostId);
        setOpCmd("10017");
        setOpCode("u");
        setSubtype("alnonix-config");
        setType("config");

        // The sub-host id is sent under the key host_sub rather than master_id or slave_id.
        hostSub = subHostId;
    }

    public String getHostSub() {
        return hostSub;
    }

    public void setHostSub(String hostSub) {
        this.hostSub = hostSub;
    }
}
