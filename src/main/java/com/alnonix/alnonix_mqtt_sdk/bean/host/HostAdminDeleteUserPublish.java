/*
 * Request to delete a user from a host, addressed only by host id and user id; config, the command
 * fields, type and subtype are all sent as empty strings.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class HostAdminDeleteUserPublish extends DataPublish {
    public HostAdminDeleteUserPublish(String hostId, String userId) {
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("");
        setOpCode("");
        setSubtype("");
        setType("");
    }
}
