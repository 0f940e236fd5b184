/*
 * Builds the write request that creates a condition group. The constructor fills the inherited
 * DataPublish fields with command 10022 and op code "w", copies the user id into createUserId, and
 * presets xor, scene status and remark. Callers then set the id, name, description and dates
 * before the object is serialized. Unlike the delete request, this constructor never calls
 * setConfig. ActionList is a separate holder that serializes a list of AutoConditionAction under
 * action_list.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.auto;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

import java.util.List;

@SuppressWarnings("ALL")
public class AutoConditionCreatePublish extends DataPublish {
    @SerializedName("cond_id")
    private String id;
    @SerializedName("create_userid")
    private String createUserId;
    @SerializedName("cond_name")
    private String name;
    /**
     * Uses the same literal key as AutoConditionAction's description field, so both must keep the
     * identical spelling.
     */
    @SerializedName("cond_descrption")
    private String desc;
    private String xor;
    @SerializedName("scene_status")
    private String sceneStatus;
    private String remark;
    @SerializedName("create_date")
    private String createDate;
    @SerializedName("update_date")
    private String updateDate;

    public AutoConditionCreatePublish(String userId, String hostId) {
        setUserId(userId);
        setHostId(hostId);
        setOpCmd("10022");
        setOpCode("w");
        setSubtype("alnonix-config");
        setType("config");

        // Starts as the requesting user's id; setCreateUserId can replace it afterwards. The xor,
        // scene status and remark presets likewise hold only until their setters are called.
        this.createUserId = userId;
        this.xor = "0";
        this.sceneStatus = "1";
        this.remark = "";
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getSceneStatus() {
        return sceneStatus;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getXor() {
        return xor;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSceneStatus(String sceneStatus) {
        this.sceneStatus = sceneStatus;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setXor(String xor) {
        this.xor = xor;
    }

    /**
     * Stands apart from the outer request's fields. It serializes to an object whose only key is
     * action_list, holding AutoConditionAction entries.
     */
    public static class ActionList {
        @SerializedName("action_list")
        private List<AutoConditionAction> actionList;

        public List<AutoConditionAction> getActionList() {
            return actionList;
        }

        public void setActionList(List<AutoConditionAction> actionList) {
            this.actionList = actionList;
        }
    }
}
