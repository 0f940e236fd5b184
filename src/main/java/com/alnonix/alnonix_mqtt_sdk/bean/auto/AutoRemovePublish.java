/*
 * Builds the delete request for one automation. It carries only link_id and uses command 10018
 * with op code "d", the same command as the create, list and enable requests, with an empty config
 * string.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.auto;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class AutoRemovePublish extends DataPublish {
    @SerializedName("link_id")
    private String autoId;

    public AutoRemovePublish(String userId, String hostId, String autoId) {
        this.autoId = autoId;

        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("10018");
        setOpCode("d");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getAutoId() {
        return autoId;
    }

    public void setAutoId(String autoId) {
        this.autoId = autoId;
    }
}
