/*
 * Holds one condition detail as a Gson-mapped bean. Each field is bound to a snake_case JSON key
 * by @SerializedName, except remark and status, which Gson maps under their own field names. The
 * same shape appears in two places: as the element of the cond_detail_list in the
 * AutoConditionDetail reply, and inside the ActionList holder nested in
 * AutoConditionCreatePublish. The accessors only read and assign fields and do no checking.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.auto;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class AutoConditionAction {
    @SerializedName("cond_id")
    private String conditionId;
    @SerializedName("cond_detail_id")
    private String conditionDetailId;
    /**
     * Defaults to an empty string rather than null, and the description and remark do the same.
     * Under Gson's default settings, which leave out null fields, these keys are still written
     * when the caller never sets them.
     */
    @SerializedName("cond_express")
    private String conditionExpress = "";
    /**
     * Gson matches this key literally, so it must stay spelled exactly as written to line up with
     * the JSON exchanged with the peer.
     */
    @SerializedName("cond_descrption")
    private String conditionDesc = "";
    @SerializedName("obj_id")
    private String objId;
    @SerializedName("obj_name")
    private String objName;
    @SerializedName("obj_type")
    private String objType;
    @SerializedName("attr_id")
    private String attrId;
    /**
     * The operator, attribute id and value are kept as plain strings. Nothing in this class parses
     * or compares them.
     */
    @SerializedName("attr_operchar")
    private String attrOperChar;
    @SerializedName("attr_value")
    private String attrValue;
    private String remark = "";
    private String status;

    public String getAttrId() {
        return attrId;
    }

    public String getAttrOperChar() {
        return attrOperChar;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public String getConditionDesc() {
        return conditionDesc;
    }

    public String getConditionDetailId() {
        return conditionDetailId;
    }

    public String getConditionExpress() {
        return conditionExpress;
    }

    public String getConditionId() {
        return conditionId;
    }

    public String getObjId() {
        return objId;
    }

    public String getObjName() {
        return objName;
    }

    public String getObjType() {
        return objType;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public void setAttrId(String attrId) {
        this.attrId = attrId;
    }

    public void setAttrOperChar(String attrOperChar) {
        this.attrOperChar = attrOperChar;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public void setConditionDesc(String conditionDesc) {
        this.conditionDesc = conditionDesc;
    }

    public void setConditionDetailId(String conditionDetailId) {
        this.conditionDetailId = conditionDetailId;
    }

    public void setConditionExpress(String conditionExpress) {
        this.conditionExpress = conditionExpress;
    }

    public void setConditionId(String conditionId) {
        this.conditionId = conditionId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
