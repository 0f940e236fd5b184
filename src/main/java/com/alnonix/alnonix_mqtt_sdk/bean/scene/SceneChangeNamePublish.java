/*
 * Builds the request that renames a scene. The constructor writes scene_id and scene_name and
 * fills the DataPublish fields with opcmd "10014", opcode "u", subtype "alnonix-config" and type
 * "config".
 */
package com.alnonix.alnonix_mqtt_sdk.bean.scene;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * Description: 场景名称更改发布信息
 */
public class SceneChangeNamePublish extends DataPublish {

    /**
     * homeId goes into the host field. The create and delete scene requests use the same opcmd,
     * subtype and type and differ only in opcode.
     */
    public SceneChangeNamePublish(String userId, String homeId, String sceneId, String sceneName) {
        this.sceneId = sceneId;
        this.sceneName = sceneName;
        setUserId(userId);
        setHostId(homeId);
        setConfig("");
        setOpCmd("10014");
        setOpCode("u");
        setSubtype("alnonix-config");
        setType("config");
    }

    @SerializedName("scene_id")
    private String sceneId;
    @SerializedName("scene_name")
    private String sceneName;

    public String getSceneId() {
        return sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }
}
