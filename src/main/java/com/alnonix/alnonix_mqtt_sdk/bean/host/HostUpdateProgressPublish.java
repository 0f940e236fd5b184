/*
 * Builds a request for one host on behalf of a user, with an empty opCmd and config, opCode r, and
 * the config subtype and type.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class HostUpdateProgressPublish extends DataPublish {
    public HostUpdateProgressPublish(String userId,
                                     String hostId) {
        super();
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("");
        setOpCode("r");
        setSubtype("alnonix-config");
        setType("config");
    }
}
