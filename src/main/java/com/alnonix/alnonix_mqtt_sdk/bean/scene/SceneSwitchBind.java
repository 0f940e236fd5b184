/*
 * Requests and reads the scene bindings of a device's switch slots. Publish carries a user id, a
 * host id and a device id, adding a device_id JSON key to the inherited request fields and fixing
 * the command values. BindSceneRecv holds the reply's config as a list of per-device Scene
 * records. Each record flattens eight indexed slots into separate fields: switch_bind_0 to
 * switch_bind_7 map to sceneId0 to sceneId7, and switch_bind_name_0 to switch_bind_name_7 map to
 * sceneName0 to sceneName7. The slot index links sceneIdN with sceneNameN, and
 * SceneSwitchBindUnbindPublish writes the same switch_bind_N keys.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.scene;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

/**
 * scene switch bind
 */

public class SceneSwitchBind {

    /**
     * Unlike SceneList.Publish, this request names one device through its own deviceId field,
     * serialized as device_id next to the inherited fields.
     */
    public static class Publish extends DataPublish {
        @SerializedName("device_id")
        private String deviceId;

        public Publish(String userId, String hostId, String deviceId) {
            // The device id is stored as given; nothing here checks it for null or empty.
            this.deviceId = deviceId;
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            // Same type, subtype and op code "r" as the scene-list request; only the command
            // "10021" and the extra device_id differ.
            setOpCmd("10021");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    /**
     * Reply bean whose config is a list of device records; it stays null until set or filled by
     * Gson.
     */
    public static class BindSceneRecv extends DataRecv {

        private List<Scene> config;

        public List<Scene> getConfig() {
            return config;
        }

        public void setConfig(List<Scene> config) {
            this.config = config;
        }

        /**
         * Despite its name, each record describes one device, holding its identity and state plus
         * eight binding slots rather than a single scene.
         */
        public static class Scene {

            /**
             * This record reads create_time, while SceneList's Scene reads create_date, so the two
             * Scene classes cannot share one mapping.
             */
            @SerializedName("create_time")
            private String createTime;
            @SerializedName("device_id")
            private String deviceId;
            @SerializedName("device_name")
            private String deviceName;
            @SerializedName("device_type")
            private String deviceType;
            /**
             * electQuantity, onOffNet and online are kept as raw strings; a caller must parse any
             * numeric or on/off value, and a missing key leaves the field null.
             */
            @SerializedName("elect_quantity")
            private String electQuantity;
            @SerializedName("onoffnet")
            private String onOffNet;
            /**
             * onoffnet and onoffline are two distinct keys: onOffNet takes the first and online
             * takes the second.
             */
            @SerializedName("onoffline")
            private String online;
            /**
             * Scene id for slot N, paired with switch_bind_name_N below; a slot key absent from
             * the JSON leaves its field null.
             */
            @SerializedName("switch_bind_0")
            private String sceneId0;
            @SerializedName("switch_bind_1")
            private String sceneId1;
            @SerializedName("switch_bind_2")
            private String sceneId2;
            @SerializedName("switch_bind_3")
            private String sceneId3;
            @SerializedName("switch_bind_4")
            private String sceneId4;
            @SerializedName("switch_bind_5")
            private String sceneId5;
            @SerializedName("switch_bind_6")
            private String sceneId6;
            @SerializedName("switch_bind_7")
            private String sceneId7;
            /**
             * Names are read independently of the ids, so nothing keeps a pair consistent: a reply
             * with switch_bind_2 but no switch_bind_name_2 gives sceneId2 a value and leaves
             * sceneName2 null.
             */
            @SerializedName("switch_bind_name_0")
            private String sceneName0;
            @SerializedName("switch_bind_name_1")
            private String sceneName1;
            @SerializedName("switch_bind_name_2")
            private String sceneName2;
            @SerializedName("switch_bind_name_3")
            private String sceneName3;
            @SerializedName("switch_bind_name_4")
            private String sceneName4;
            @SerializedName("switch_bind_name_5")
            private String sceneName5;
            @SerializedName("switch_bind_name_6")
            private String sceneName6;
            @SerializedName("switch_bind_name_7")
            private String sceneName7;

            public String getCreateTime() {
                return createTime;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public String getDeviceType() {
                return deviceType;
            }

            public String getElectQuantity() {
                return electQuantity;
            }

            public String getOnOffNet() {
                return onOffNet;
            }

            public String getOnline() {
                return online;
            }

            /**
             * Slots are exposed only as eight separate getters, so a caller looping over slots
             * must map the index itself; for example, index 3 means getSceneId3 and getSceneName3.
             */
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

            public String getSceneName0() {
                return sceneName0;
            }

            public String getSceneName1() {
                return sceneName1;
            }

            public String getSceneName2() {
                return sceneName2;
            }

            public String getSceneName3() {
                return sceneName3;
            }

            public String getSceneName4() {
                return sceneName4;
            }

            public String getSceneName5() {
                return sceneName5;
            }

            public String getSceneName6() {
                return sceneName6;
            }

            public String getSceneName7() {
                return sceneName7;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            public void setElectQuantity(String electQuantity) {
                this.electQuantity = electQuantity;
            }

            public void setOnOffNet(String onOffNet) {
                this.onOffNet = onOffNet;
            }

            public void setOnline(String online) {
                this.online = online;
            }

            /**
             * Each slot setter touches one field only; setting sceneIdN never updates sceneNameN.
             */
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

            public void setSceneName0(String sceneName0) {
                this.sceneName0 = sceneName0;
            }

            public void setSceneName1(String sceneName1) {
                this.sceneName1 = sceneName1;
            }

            public void setSceneName2(String sceneName2) {
                this.sceneName2 = sceneName2;
            }

            public void setSceneName3(String sceneName3) {
                this.sceneName3 = sceneName3;
            }

            public void setSceneName4(String sceneName4) {
                this.sceneName4 = sceneName4;
            }

            public void setSceneName5(String sceneName5) {
                this.sceneName5 = sceneName5;
            }

            public void setSceneName6(String sceneName6) {
                this.sceneName6 = sceneName6;
            }

            public void setSceneName7(String sceneName7) {
                this.sceneName7 = sceneName7;
            }
        }
    }
}
