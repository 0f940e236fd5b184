package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class HostControlAllDevicesPublish extends DataPublish {
    public HostControlAllDevicesPublish(String userId, String hostId, boolean isConnect) {
        setUserId(userId);
        setHostId(hostId);
        // The flag picks the command: true sends 0100A and false sends 0100B. Config is never set
        // here.
        setOpCmd(isConnect ? "0100A" : "0100B");
        setOpCode("");
        setType("app");
        setSubtype("app");
    }

    /** The same request with its command given: "0100A" (all on) or "0100B" (all off). */
    public HostControlAllDevicesPublish(String userId, String hostId, String opCmd) {
        this(userId, hostId, "0100A".equals(opCmd));
    }

}
