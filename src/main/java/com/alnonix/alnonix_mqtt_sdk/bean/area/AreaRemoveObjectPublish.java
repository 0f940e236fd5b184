/*
 * Builds a request that removes one object from an area. The area, object, object type and parent
 * are written as area_id, obj_id, obj_type and parent_id. The envelope uses op command 10011 with
 * op code d and an empty config.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.area;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class AreaRemoveObjectPublish extends DataPublish {

    @SerializedName("area_id")
    private String areaId;//区域ID
    @SerializedName("obj_id")
    private String objId;//对象ID
    @SerializedName("obj_type")
    private String objType;
    @SerializedName("parent_id")
    private String parentId;//父区域ID

    /**
     * 移除区域对象
     */
    public AreaRemoveObjectPublish(String userId, String hostId) {
        // The constructor only fills the envelope. The four identifying fields stay null until
        // their setters are called, and Gson by default leaves null fields out of the JSON.
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("10011");
        setOpCode("d");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getAreaId() {
        return areaId;
    }

    public String getObjId() {
        return objId;
    }

    public String getObjType() {
        return objType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
