/*
 * Builds the delete request for one condition group. It carries only the condition id under
 * cond_id, and the constructor sets command 10022 with op code "d" and an empty config. The create
 * request uses the same command with "w".
 */
package com.alnonix.alnonix_mqtt_sdk.bean.auto;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

@SuppressWarnings("ALL")
public class AutoConditionDeletePublish extends DataPublish {
    @SerializedName("cond_id")
    private String conditionId;

    public AutoConditionDeletePublish(String userId, String hostId, String conditionId) {
        this.conditionId = conditionId;

        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("10022");
        setOpCode("d");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getConditionId() {
        return conditionId;
    }

    public void setConditionId(String conditionId) {
        this.conditionId = conditionId;
    }
}
