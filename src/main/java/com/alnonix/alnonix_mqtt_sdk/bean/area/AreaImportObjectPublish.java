/*
 * Builds a request that writes objects into an area. It shares op command 10011 and type config
 * with the area object read and remove requests but uses op code w. The area, parent and object
 * type fields go out as area_id, parent_id and obj_type.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.area;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class AreaImportObjectPublish extends DataPublish {

    @SerializedName("area_id")
    private String areaId;//区域ID
    @SerializedName("obj_type")
    private String objType;//对象类型
    @SerializedName("parent_id")
    private String parentId;//父区域ID

    /**
     * 导入区域对象
     */
    public AreaImportObjectPublish(String userId, String hostId) {
        setUserId(userId);
        setHostId(hostId);
        setOpCmd("10011");
        setOpCode("w");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getAreaId() {
        return areaId;
    }

    /**
     * The object JSON has no field of its own: these accessors read and write the inherited
     * config. The constructor leaves config unset, so setObjJson is the way it gets filled.
     */
    public String getObjJson() {
        return getConfig();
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

    public void setObjJson(String config) {
        setConfig(config);
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
