/*
 * Builds a request that switches every object in an area on or off at once. The constructor stores
 * the area, its parent and the on/off value, which Gson writes as area_id, parent_id and onoff. It
 * then fills the inherited envelope with op command 20001 and op code x.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.area;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class AreaControlAllPublish extends DataPublish {
    @SerializedName("area_id")
    private String areaId;//区域ID
    @SerializedName("parent_id")
    private String parentId;//父区域ID
    /**
     * The value is passed through as given and is not checked here. It goes out under the key
     * onoff rather than control.
     */
    @SerializedName("onoff")
    private String control;//开关

    public AreaControlAllPublish(
            String userId,
            String hostId,
            String areaId,
            String parentId,
            String control
    ) {
        this.areaId = areaId;
        this.parentId = parentId;
        this.control = control;

        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        // Unlike the area config requests, this goes out with type app and subtype alnonix-scene,
        // and with an empty config.
        setOpCmd("20001");
        setOpCode("x");
        setSubtype("alnonix-scene");
        setType("app");
    }

    public String getAreaId() {
        return areaId;
    }

    public String getControl() {
        return control;
    }

    public String getParentId() {
        return parentId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
