/*
 * Builds the request that changes an automation's status. The constructor takes the user id,
 * automation id and status in that order; its second argument is the automation id, not a host id
 * as in the sibling constructors. It leaves the host id empty, sets an empty config, and uses
 * command 10018 with op code "u". The status string is sent exactly as passed.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.auto;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

@SuppressWarnings("ALL")
public class AutoEnablePublish extends DataPublish {
    @SerializedName("link_id")
    private String autoId;
    private String status;

    public AutoEnablePublish(String userId, String autoId, String status) {
        this.autoId = autoId;
        this.status = status;

        setUserId(userId);
        setHostId("");
        setConfig("");
        setOpCmd("10018");
        setOpCode("u");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getAutoId() {
        return autoId;
    }

    public String getStatus() {
        return status;
    }

    public void setAutoId(String autoId) {
        this.autoId = autoId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
