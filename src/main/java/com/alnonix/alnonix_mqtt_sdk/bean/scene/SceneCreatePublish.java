/*
 * Builds the request that creates a scene. The constructor sets only the user, the host and fixed
 * operation values (opcmd "10014", opcode "w", subtype "alnonix-config", type "config"), and the
 * scene fields are then filled through setters before serialization. The nested Content and Action
 * types describe the scene's actions in the same shape SceneDetail reads back. This class holds no
 * Content field, so a Content is sent only where a caller places it.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.scene;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 场景新建信息
 */
public class SceneCreatePublish extends DataPublish {

    /**
     * Unlike the rename, delete and control requests, this constructor does not call setConfig, so
     * config keeps whatever value DataPublish gives it until a caller sets one.
     */
    public SceneCreatePublish(String userId, String hostId) {
        setUserId(userId);
        setHostId(hostId);
        setOpCmd("10014");
        setOpCode("w");
        setSubtype("alnonix-config");
        setType("config");
    }

    /**
     * Four fields carry defaults that are sent unless replaced: exec_type "user", scene_type
     * "testtype", status "1" and scene_type_id "user".
     */
    @SerializedName("exec_type")
    private String execType       = "user";
    /**
     * Stays null unless setSceneUserId is called, like every field here without an initializer.
     */
    @SerializedName("scene_user_id")
    private String sceneUserId;
    @SerializedName("scene_type")
    private String sceneType      = "testtype";
    /**
     * status, remark and editHomePage have no SerializedName, so Gson uses the Java field names as
     * their keys.
     */
    private              String status         = "1";
    @SerializedName("scene_type_id")
    private              String sceneTypeId    = "user";
    /**
     * The area_two keys pair with the area_one keys further down, each as an id and a name.
     */
    @SerializedName("area_two_id")
    private              String secondaryAreaId;
    @SerializedName("area_two_name")
    private              String secondaryAreaName;
    /**
     * Defaults to an empty string rather than null.
     */
    private              String remark         = "";
    @SerializedName("scene_img")
    private              String sceneImg;
    @SerializedName("scene_id")
    private              String sceneId;
    @SerializedName("scene_name")
    private              String sceneName;
    /**
     * create_date and update_date are plain strings; nothing here formats or checks them.
     */
    @SerializedName("create_date")
    private              String createDate;
    @SerializedName("area_one_id")
    private              String primaryAreaId;
    @SerializedName("area_one_name")
    private              String primaryAreaName;
    /**
     * Its key is editHomePage as written, in camel case, unlike the snake-case keys of the
     * annotated fields.
     */
    private              String editHomePage;
    @SerializedName("update_date")
    private              String updateDate;

    public String getCreateDate() {
        return createDate;
    }

    public String getEditHomePage() {
        return editHomePage;
    }

    public String getExecType() {
        return execType;
    }

    public String getPrimaryAreaId() {
        return primaryAreaId;
    }

    public String getPrimaryAreaName() {
        return primaryAreaName;
    }

    public String getRemark() {
        return remark;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getSceneImg() {
        return sceneImg;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getSceneType() {
        return sceneType;
    }

    public String getSceneTypeId() {
        return sceneTypeId;
    }

    public String getSceneUserId() {
        return sceneUserId;
    }

    public String getSecondaryAreaId() {
        return secondaryAreaId;
    }

    public String getSecondaryAreaName() {
        return secondaryAreaName;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEditHomePage(String editHomePage) {
        this.editHomePage = editHomePage;
    }

    public void setExecType(String execType) {
        this.execType = execType;
    }

    public void setPrimaryAreaId(String primaryAreaId) {
        this.primaryAreaId = primaryAreaId;
    }

    public void setPrimaryAreaName(String primaryAreaName) {
        this.primaryAreaName = primaryAreaName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneImg(String sceneImg) {
        this.sceneImg = sceneImg;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public void setSceneTypeId(String sceneTypeId) {
        this.sceneTypeId = sceneTypeId;
    }

    public void setSceneUserId(String sceneUserId) {
        this.sceneUserId = sceneUserId;
    }

    public void setSecondaryAreaId(String secondaryAreaId) {
        this.secondaryAreaId = secondaryAreaId;
    }

    public void setSecondaryAreaName(String secondaryAreaName) {
        this.secondaryAreaName = secondaryAreaName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Describes the contents of a scene as a list of actions plus linkage and task lists, keyed
     * action_list, linkage and task.
     */
    public static class Content {

        @SerializedName("action_list")
        private List<Action> actionList;
        /**
         * linkage and task start as empty lists and have no getters or setters, so an instance
         * built in code serializes them as empty arrays.
         */
        @SerializedName("linkage")
        private List<?> linkageList = new ArrayList<>();
        @SerializedName("task")
        private List<?> taskList = new ArrayList<>();

        /**
         * actionList starts null and is returned by reference, and it stays null until
         * setActionList is called.
         */
        public List<Action> getActionList() {
            return actionList;
        }

        public void setActionList(List<Action> actionList) {
            this.actionList = actionList;
        }

        /**
         * One action entry, keyed action_id, attr_id, cond_id, attr_value, device_id, delay_time,
         * device_type, order, remark and status. It matches SceneDetail.Recv.Scene.Action, except
         * that it has no scene_id key and starts cond_id and status at "0" instead of null.
         */
        public static class Action {
            @SerializedName("action_id")
            private String actionId;
            @SerializedName("attr_id")
            private String attrId;
            /**
             * Defaults to "0", as status does below, so both keys hold a value even when never
             * set.
             */
            @SerializedName("cond_id")
            private String condId = "0";
            @SerializedName("attr_value")
            private String attrValue;
            @SerializedName("device_id")
            private String deviceId;
            @SerializedName("delay_time")
            private String delayTime;
            @SerializedName("device_type")
            private String deviceType;
            /**
             * order and remark have no annotation and start null. Every value here, including
             * delay_time and order, is a string, not a number.
             */
            private String order;
            private String remark;
            private String status = "0";

            public String getActionId() {
                return actionId;
            }

            public String getAttrId() {
                return attrId;
            }

            public String getCondId() {
                return condId;
            }

            public String getAttrValue() {
                return attrValue;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public String getDelayTime() {
                return delayTime;
            }

            public String getDeviceType() {
                return deviceType;
            }

            public String getOrder() {
                return order;
            }

            public String getRemark() {
                return remark;
            }

            public String getStatus() {
                return status;
            }
            public void setActionId(String actionId) {
                this.actionId = actionId;
            }

            public void setAttrId(String attrId) {
                this.attrId = attrId;
            }

            public void setCondId(String condId) {
                this.condId = condId;
            }

            public void setDelayTime(String delayTime) {
                this.delayTime = delayTime;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            public void setOrder(String order) {
                this.order = order;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setAttrValue(String attrValue) {
                this.attrValue = attrValue;
            }
        }
    }
}
