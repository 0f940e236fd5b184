/*
 * Builds a message with the config subtype and type, empty opCmd, opCode and config, and a flag
 * field.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class HostWebLoginPublish extends DataPublish {
    /**
     * Initialized before the constructor body runs, so every instance sends flag web_login unless
     * setFlag replaces it.
     */
    private String flag = "web_login";

    public HostWebLoginPublish(String userId,
                               String hostId) {
        super();
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("");
        setOpCode("");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
