/*
 * App-type request on the zigbee subtype (opCmd 01006, opCode x) to reset a host, carrying only
 * the user id and host id.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/** 主机重置*/
public class HostResetPublish extends DataPublish {
    public HostResetPublish(String userId, String hostId) {
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("01006");
        setOpCode("x");
        setSubtype("zigbee");
        setType("app");
    }

}
