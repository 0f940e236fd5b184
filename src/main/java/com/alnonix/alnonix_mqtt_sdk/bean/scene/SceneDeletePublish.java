package com.alnonix.alnonix_mqtt_sdk.bean.scene;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * Description: 场景删除信息
 */
public class SceneDeletePublish extends DataPublish {

    /**
     * Uses the same opcmd as create and rename, and the opcode d marks the delete. homeId is sent
     * as the host id.
     */
    public SceneDeletePublish(String userId, String homeId, String sceneId) {
        this.sceneId = sceneId;
        setUserId(userId);
        setHostId(homeId);
        setConfig("");
        setOpCmd("10014");
        setOpCode("d");
        setSubtype("alnonix-config");
        setType("config");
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
