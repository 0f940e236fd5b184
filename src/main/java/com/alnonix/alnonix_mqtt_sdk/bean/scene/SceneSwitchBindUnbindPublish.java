/*
 * Builds the update request that writes scene ids into a device's eight switch slots, using the
 * same switch_bind_0 to switch_bind_7 keys that SceneSwitchBind's reply reads. A constructor fixes
 * the device id, the device type and the inherited request fields. The caller then sets only the
 * slots to change through setSceneIdN before the object is serialized. The two constructors differ
 * in whether host id, type and subtype are fixed or passed in.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.scene;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * switch bind un bind publish
 */

public class SceneSwitchBindUnbindPublish extends DataPublish {

    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("device_type")
    private String deviceType;
    /**
     * Slots start null; with Gson's default settings, null fields are left out of the JSON, so
     * only the slots the caller sets are written.
     */
    @SerializedName("switch_bind_0")
    private String sceneId0 = null;
    @SerializedName("switch_bind_1")
    private String sceneId1 = null;
    @SerializedName("switch_bind_2")
    private String sceneId2 = null;
    @SerializedName("switch_bind_3")
    private String sceneId3 = null;
    @SerializedName("switch_bind_4")
    private String sceneId4 = null;
    @SerializedName("switch_bind_5")
    private String sceneId5 = null;
    @SerializedName("switch_bind_6")
    private String sceneId6 = null;
    @SerializedName("switch_bind_7")
    private String sceneId7 = null;

    /**
     * Host id is forced to an empty string, and type and subtype are fixed; the six-argument
     * constructor lets the caller choose them.
     */
    public SceneSwitchBindUnbindPublish(String userId, String deviceId, String deviceType) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        setUserId(userId);
        setHostId("");
        setConfig("");
        // Both constructors send "10013" with op code "u", unlike the two read requests, which use
        // "r".
        setOpCmd("10013");
        setOpCode("u");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getSceneId0() {
        return sceneId0;
    }

    public String getSceneId1() {
        return sceneId1;
    }

    public String getSceneId2() {
        return sceneId2;
    }

    public String getSceneId3() {
        return sceneId3;
    }

    public String getSceneId4() {
        return sceneId4;
    }

    public String getSceneId5() {
        return sceneId5;
    }

    public String getSceneId6() {
        return sceneId6;
    }

    public String getSceneId7() {
        return sceneId7;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setSceneId0(String sceneId0) {
        this.sceneId0 = sceneId0;
    }

    public void setSceneId1(String sceneId1) {
        this.sceneId1 = sceneId1;
    }

    public void setSceneId2(String sceneId2) {
        this.sceneId2 = sceneId2;
    }

    public void setSceneId3(String sceneId3) {
        this.sceneId3 = sceneId3;
    }

    public void setSceneId4(String sceneId4) {
        this.sceneId4 = sceneId4;
    }

    public void setSceneId5(String sceneId5) {
        this.sceneId5 = sceneId5;
    }

    public void setSceneId6(String sceneId6) {
        this.sceneId6 = sceneId6;
    }

    public void setSceneId7(String sceneId7) {
        this.sceneId7 = sceneId7;
    }

    /**
     * Same as the first constructor, except that hostId, type and subtype come from the caller;
     * null arguments are passed through unchecked.
     */
    public SceneSwitchBindUnbindPublish(String userId, String hostId, String deviceId, String deviceType, String type, String subtype) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("10013");
        setOpCode("u");
        setSubtype(subtype);
        setType(type);
    }
}
