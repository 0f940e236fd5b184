/*
 * Pairs the read request for one automation with the reply that describes it. Publish sends
 * link_id under command 10019 with op code "r" and an empty config; this differs from the 10018
 * used for the automation list. Recv reads a config array of Content entries. Each entry holds
 * action, condition and scene lists whose element types parallel those in AutoCreatePublish but
 * also carry the owning link_id. Every field is a string filled by Gson, and the accessors only
 * read and assign.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.auto;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

@SuppressWarnings("ALL")
public class AutoDetail {

    public static class Publish extends DataPublish {
        @SerializedName("link_id")
        private String autoId;

        public Publish(String userId, String hostId, String autoId) {
            this.autoId = autoId;

            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10019");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }

        public String getAutoId() {
            return autoId;
        }

        public void setAutoId(String autoId) {
            this.autoId = autoId;
        }
    }

    public static class Recv extends DataRecv {
        /**
         * Read from the key config. The reply wraps the detail in a list, so even a single
         * automation's detail arrives inside one.
         */
        private List<Content> config;

        public List<Content> getConfig() {
            return config;
        }

        public void setConfig(List<Content> config) {
            this.config = config;
        }

        /**
         * Mirrors AutoCreatePublish.Config but has no constructor, so Gson creates it with the
         * default one. Any list missing from the reply stays null, and callers must check each
         * list before iterating.
         */
        public static class Content {
            @SerializedName("action_list")
            private List<Action> actionList;
            @SerializedName("condition_list")
            private List<Condition> conditionList;
            @SerializedName("scene_list")
            private List<Scene> sceneList;

            public List<Action> getActionList() {
                return actionList;
            }

            public List<Condition> getConditionList() {
                return conditionList;
            }

            public List<Scene> getSceneList() {
                return sceneList;
            }

            public void setActionList(List<Action> actionList) {
                this.actionList = actionList;
            }

            public void setConditionList(List<Condition> conditionList) {
                this.conditionList = conditionList;
            }

            public void setSceneList(List<Scene> sceneList) {
                this.sceneList = sceneList;
            }

            public static class Action {
                @SerializedName("action_id")
                private String id;
                /**
                 * Each received action carries link_id back to its automation, a key the
                 * create-side Action does not have. The Condition and Scene below do the same.
                 */
                @SerializedName("link_id")
                private String autoId;
                @SerializedName("device_id")
                private String deviceId;
                /**
                 * The Java field keeps the underscore, so the accessors are getDevice_type and
                 * setDevice_type rather than the camel-case names used elsewhere in these classes.
                 */
                @SerializedName("device_type")
                private String device_type;
                /**
                 * Unlike the create-side Action, this field has no "01" default; a missing key
                 * leaves it null.
                 */
                @SerializedName("attr_id")
                private String attrId;
                @SerializedName("attr_value")
                private String attrValue;
                @SerializedName("delay_time")
                private String delayTime;
                @SerializedName("order_index")
                private String orderIndex;

                public String getAttrId() {
                    return attrId;
                }

                public String getAttrValue() {
                    return attrValue;
                }

                public String getAutoId() {
                    return autoId;
                }

                public String getDelayTime() {
                    return delayTime;
                }

                public String getDeviceId() {
                    return deviceId;
                }

                public String getDevice_type() {
                    return device_type;
                }

                public String getId() {
                    return id;
                }

                public String getOrderIndex() {
                    return orderIndex;
                }

                public void setAttrId(String attrId) {
                    this.attrId = attrId;
                }

                public void setAttrValue(String attrValue) {
                    this.attrValue = attrValue;
                }

                public void setAutoId(String autoId) {
                    this.autoId = autoId;
                }

                public void setDelayTime(String delayTime) {
                    this.delayTime = delayTime;
                }

                public void setDeviceId(String deviceId) {
                    this.deviceId = deviceId;
                }

                public void setDevice_type(String device_type) {
                    this.device_type = device_type;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setOrderIndex(String orderIndex) {
                    this.orderIndex = orderIndex;
                }
            }

            /**
             * Has no order_index field, unlike the create-side Condition and the Scene below. Gson
             * ignores unknown keys by default, so any order_index in a received condition is
             * dropped.
             */
            public static class Condition {
                @SerializedName("cond_id")
                private String id;
                @SerializedName("link_id")
                private String autoId;
                @SerializedName("cond_name")
                private String name;
                @SerializedName("cond_img")
                private String img;

                public String getAutoId() {
                    return autoId;
                }

                public String getId() {
                    return id;
                }

                public String getImg() {
                    return img;
                }

                public String getName() {
                    return name;
                }

                public void setAutoId(String autoId) {
                    this.autoId = autoId;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setImg(String img) {
                    this.img = img;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }

            /**
             * Declares link_id first, but Gson matches keys by name, so field order has no effect
             * on parsing.
             */
            public static class Scene {
                @SerializedName("link_id")
                private String autoId;
                @SerializedName("scene_id")
                private String id;
                @SerializedName("scene_name")
                private String name;
                @SerializedName("scene_img")
                private String img;
                @SerializedName("order_index")
                private String orderIndex;

                public String getAutoId() {
                    return autoId;
                }

                public String getId() {
                    return id;
                }

                public String getImg() {
                    return img;
                }

                public String getName() {
                    return name;
                }

                public String getOrderIndex() {
                    return orderIndex;
                }

                public void setAutoId(String autoId) {
                    this.autoId = autoId;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setImg(String img) {
                    this.img = img;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setOrderIndex(String orderIndex) {
                    this.orderIndex = orderIndex;
                }
            }


        }
    }

}
