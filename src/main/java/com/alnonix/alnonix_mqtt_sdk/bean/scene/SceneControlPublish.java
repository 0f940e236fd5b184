/*
 * Builds the request that switches a scene by its id. Unlike the other scene requests, it uses
 * opcmd "20000", opcode "r", subtype "scene" and type "app"; it blanks config and adds only
 * scene_id to the DataPublish fields.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.scene;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * Description: 控制场景开关信息
 */
public class SceneControlPublish extends DataPublish {

    public SceneControlPublish(String userId, String hostId, String sceneId) {
        this.sceneId = sceneId;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("20000");
        setOpCode("r");
        setSubtype("scene");
        setType("app");
    }

    @SerializedName("scene_id")
    private String sceneId;

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }
}
