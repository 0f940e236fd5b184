/*
 * Config-type request (opCmd 10043, opCode w) asking a host to restart, addressed by user id and
 * host id with an empty config.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/** 管理商协议 主机soft_restart重启*/
public class HostRebootPublish extends DataPublish {
    public HostRebootPublish(String userId, String hostId) {
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("10043");
        setOpCode("w");
        setSubtype("alnonix-config");
        setType("config");
    }
}
