/*
 * Pairs the request and the reply for reading one scene's details. Publish fills the DataPublish
 * fields with opcmd "10015", opcode "r", subtype "alnonix-config" and type "config" and adds
 * scene_id. Recv is what Gson fills from the answer: a list of Scene entries whose shape mirrors
 * SceneCreatePublish.Content.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.scene;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 场景详情
 */
public class SceneDetail {
    public static class Recv extends DataRecv {
        /**
         * Null when the reply has no config key; otherwise it holds one Scene per array element.
         */
        private List<Scene> config;

        public List<Scene> getConfig() {
            return config;
        }

        public void setConfig(List<Scene> config) {
            this.config = config;
        }

        /**
         * Gson builds each Scene through its implicit no-argument constructor, so the field
         * initializers below run before the reply's values are applied.
         */
        public static class Scene {
            @SerializedName("action_list")
            private List<Action> actionList;
            /**
             * linkage and task start empty and have no accessors, so a reply lacking these keys
             * leaves them as empty lists. Because they are typed List<?>, their elements are not
             * bound to any class here.
             */
            @SerializedName("linkage")
            private List<?> linkageList = new ArrayList<>();
            @SerializedName("task")
            private List<?> taskList = new ArrayList<>();

            /**
             * Null if the reply lacks action_list; the list is returned by reference.
             */
            public List<Action> getActionList() {
                return actionList;
            }

            public void setActionList(List<Action> actionList) {
                this.actionList = actionList;
            }

            /**
             * One action of a stored scene. Compared with SceneCreatePublish.Content.Action it
             * also carries scene_id, and every field starts null, so cond_id and status have no
             * "0" default when the reply omits them.
             */
            public static class Action {
                @SerializedName("action_id")
                private String actionId;
                @SerializedName("attr_id")
                private String attrId;
                @SerializedName("attr_value")
                private String attrValue;
                @SerializedName("cond_id")
                private String condId;
                @SerializedName("delay_time")
                private String delayTime;
                @SerializedName("device_id")
                private String deviceId;
                @SerializedName("device_type")
                private String deviceType;
                /**
                 * order, remark and status map to keys of the same names. Every value here is read
                 * as a String, so callers convert any number themselves.
                 */
                private String order;
                private String remark;
                /**
                 * Read from the scene_id key of each action; the create request's Action has no
                 * such key.
                 */
                @SerializedName("scene_id")
                private String sceneId;
                private String status;

                public String getActionId() {
                    return actionId;
                }

                public void setActionId(String actionId) {
                    this.actionId = actionId;
                }

                public String getAttrId() {
                    return attrId;
                }

                public void setAttrId(String attrId) {
                    this.attrId = attrId;
                }

                public String getAttrValue() {
                    return attrValue;
                }

                public void setAttrValue(String attrValue) {
                    this.attrValue = attrValue;
                }

                public String getCondId() {
                    return condId;
                }

                public void setCondId(String condId) {
                    this.condId = condId;
                }

                public String getDelayTime() {
                    return delayTime;
                }

                public void setDelayTime(String delayTime) {
                    this.delayTime = delayTime;
                }

                public String getDeviceId() {
                    return deviceId;
                }

                public void setDeviceId(String deviceId) {
                    this.deviceId = deviceId;
                }

                public String getDeviceType() {
                    return deviceType;
                }

                public void setDeviceType(String deviceType) {
                    this.deviceType = deviceType;
                }

                public String getOrder() {
                    return order;
                }

                public void setOrder(String order) {
                    this.order = order;
                }

                public String getRemark() {
                    return remark;
                }

                public void setRemark(String remark) {
                    this.remark = remark;
                }

                public String getSceneId() {
                    return sceneId;
                }

                public void setSceneId(String sceneId) {
                    this.sceneId = sceneId;
                }

                public String getStatus() {
                    return status;
                }

                public void setStatus(String status) {
                    this.status = status;
                }
            }
        }
    }

    /**
     * Same subtype and type as the create, rename and delete requests, but with opcmd "10015"
     * instead of "10014".
     */
    public static class Publish extends DataPublish {
        /**
         * dealSceneId is sent as scene_id, and config is set to an empty string.
         */
        public Publish(String userId, String hostId, String dealSceneId) {
            this.sceneId = dealSceneId;
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10015");
            setOpCode("r");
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
}
