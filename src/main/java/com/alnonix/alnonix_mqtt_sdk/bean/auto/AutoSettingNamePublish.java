/*
 * Carries a new name for the item identified by link_id. The link_id and link_name keys come from
 * the constructor, and the inherited DataPublish header is filled with fixed values for the given
 * user and host.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.auto;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class AutoSettingNamePublish extends DataPublish {

    @SerializedName("link_id")
    private String autoId;

    @SerializedName("link_name")
    private String autoName;

    public AutoSettingNamePublish(String userId, String hostId, String id, String newName) {
        this.autoId = id;
        this.autoName = newName;

        this.setUserId(userId);
        this.setHostId(hostId);
        this.setConfig("");    //为了确保config为空
        // The opcmd, opcode, subtype and type values are fixed here, so every instance describes
        // the same operation and only the ids and the name vary.
        this.setOpCmd("10018");
        this.setOpCode("u");
        this.setSubtype("alnonix-config");
        this.setType("config");
    }

    public String getAutoId() {
        return autoId;
    }

    public String getAutoName() {
        return autoName;
    }

    public void setAutoId(String autoId) {
        this.autoId = autoId;
    }

    public void setAutoName(String autoName) {
        this.autoName = autoName;
    }
}
