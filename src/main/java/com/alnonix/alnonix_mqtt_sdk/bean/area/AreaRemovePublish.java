/*
 * Builds a request that deletes an area identified by its ID and level. These are sent as area_id
 * and area_level, with op code d, an empty config and an op command supplied by the caller.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.area;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class AreaRemovePublish extends DataPublish {

    @SerializedName("area_id")
    private String id;//区域ID
    @SerializedName("area_level")
    private String level;//区域级别

    /**
     * 移除区域
     */
    public AreaRemovePublish(String userId, String hostId, String id, String level, String opCmd) {
        this.id = id;
        this.level = level;

        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        // As in AreaCreatePublish, the caller supplies the op command, while the op code here
        // stays fixed at d.
        setOpCmd(opCmd);
        setOpCode("d");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
