/*
 * Models the write request that creates an automation, together with the nested types that
 * describe its contents. The constructor fills the inherited DataPublish fields with command 10018
 * and op code "w". Field initializers preset image, execution status and type, xor, status and
 * remark, so only the id, name, type, push message and date need setting. Config groups a
 * condition list, an action list and a scene list, built from the Condition, Action and Scene
 * classes below, each element carrying an order_index string. The same command number serves the
 * list, enable and remove requests, which differ only in op code.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.auto;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

import java.util.List;

@SuppressWarnings("ALL")
public class AutoCreatePublish extends DataPublish {
    @SerializedName("link_id")
    private String autoId;
    @SerializedName("link_name")
    private String autoName;
    /**
     * Starts as an empty string, so the key is present even when no image is chosen. If it were
     * null, Gson's default settings would omit it.
     */
    @SerializedName("link_img")
    private String autoImg = "";
    @SerializedName("link_type")
    private String autoType;
    @SerializedName("auto_push_msg")
    private String autoPushMsg;
    /**
     * These string defaults come from the initializers at construction. A setter replaces them,
     * and passing null drops the key from default Gson output.
     */
    @SerializedName("exec_status")
    private String execStatus = "0";
    @SerializedName("exec_type")
    private String execType = "user";
    @SerializedName("create_date")
    private String createDate;
    private String xor = "0";
    private String status = "1";
    private String remark = "";

    public AutoCreatePublish(String userId, String hostId) {
        setUserId(userId);
        setHostId(hostId);
        setOpCmd("10018");
        setOpCode("w");
        setSubtype("alnonix-config");
        setType("config");
    }

    public String getAutoId() {
        return autoId;
    }

    public String getAutoImg() {
        return autoImg;
    }

    public String getAutoName() {
        return autoName;
    }

    public String getAutoPushMsg() {
        return autoPushMsg;
    }

    public String getAutoType() {
        return autoType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getExecStatus() {
        return execStatus;
    }

    public String getExecType() {
        return execType;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public String getXor() {
        return xor;
    }

    public void setAutoId(String autoId) {
        this.autoId = autoId;
    }

    public void setAutoImg(String autoImg) {
        this.autoImg = autoImg;
    }

    public void setAutoName(String autoName) {
        this.autoName = autoName;
    }

    public void setAutoPushMsg(String autoPushMsg) {
        this.autoPushMsg = autoPushMsg;
    }

    public void setAutoType(String autoType) {
        this.autoType = autoType;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setExecStatus(String execStatus) {
        this.execStatus = execStatus;
    }

    public void setExecType(String execType) {
        this.execType = execType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setXor(String xor) {
        this.xor = xor;
    }

    /**
     * Is not a DataPublish itself. It only groups the three lists, so they serialize as one object
     * with condition_list, action_list and scene_list keys.
     */
    public static class Config {
        @SerializedName("condition_list")
        private List<Condition> conditionList;
        @SerializedName("action_list")
        private List<Action> actionList;
        @SerializedName("scene_list")
        private List<Scene> sceneList;

        /**
         * The parameters come in the order actions, conditions, scenes, which differs from the
         * field order. Because the element types differ, the compiler rejects a swapped call. Any
         * list may be null; with Gson's defaults that key is then left out.
         */
        public Config(List<Action> actionList, List<Condition> conditionList, List<Scene> sceneList) {
            this.actionList = actionList;
            this.conditionList = conditionList;
            this.sceneList = sceneList;
        }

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
    }

    /**
     * Has no explicit constructor, so instances are filled through setters. Gson can also use the
     * default constructor, which runs the attrId initializer.
     */
    public static class Action {
        @SerializedName("action_id")
        private String id;
        @SerializedName("device_id")
        private String deviceId;
        @SerializedName("device_type")
        private String deviceType;
        /**
         * Defaults to "01" when the caller sets no attribute. The value is passed through as given
         * and never parsed.
         */
        @SerializedName("attr_id")
        private String attrId = "01";
        @SerializedName("attr_value")
        private String attrValue;
        /**
         * Delay and order index are strings, so any numeric meaning is left to the receiver;
         * nothing here checks their format.
         */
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

        public String getDelayTime() {
            return delayTime;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceType() {
            return deviceType;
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

        public void setDelayTime(String delayTime) {
            this.delayTime = delayTime;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOrderIndex(String orderIndex) {
            this.orderIndex = orderIndex;
        }
    }

    /**
     * Has only a three-argument constructor and no no-arg one. Gson builds such classes without
     * calling a constructor, so the "0" image default holds for objects made in code but not for
     * objects Gson deserializes.
     */
    public static class Condition {
        @SerializedName("cond_id")
        private String id;
        @SerializedName("cond_name")
        private String name;
        @SerializedName("cond_img")
        private String img = "0";
        @SerializedName("order_index")
        private String orderIndex;

        public Condition(String id, String name, String orderIndex) {
            this.id = id;
            this.name = name;
            this.orderIndex = orderIndex;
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

    /**
     * Unlike Condition, every field including the image comes from the constructor, and nothing
     * has a default.
     */
    public static class Scene {
        @SerializedName("scene_id")
        private String id;
        @SerializedName("scene_name")
        private String name;
        @SerializedName("scene_img")
        private String img;
        @SerializedName("order_index")
        private String orderIndex;


        public Scene(String id, String name, String img, String orderIndex) {
            this.id = id;
            this.name = name;
            this.img = img;
            this.orderIndex = orderIndex;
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
