/*
 * Models a message that arrives when an unlock is requested, parsed by Gson into plain string
 * fields. There is no publish counterpart and only the default constructor, so every field stays
 * null until Gson sets it from a matching key.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

public class NBLockRequestUnlockRecv extends DataRecv {

    /**
     * Has no annotation, so it is read from the key named action under Gson's field naming.
     */
    private String action;

    @SerializedName("bind_user_id")
    private String bindUserId;

    @SerializedName("msg_type")
    private String msgType;

    @SerializedName("obj_id")
    private String objId;

    @SerializedName("obj_name")
    private String objName;

    @SerializedName("obj_type")
    private String objType;

    @SerializedName("oper_code")
    private String operCode;

    /**
     * Read from "datetime" and kept as the raw string; no date parsing is done here.
     */
    @SerializedName("datetime")
    private String time;

    public String getAction() {
        return action;
    }

    public String getBindUserId() {
        return bindUserId;
    }

    public String getMsgType() {
        return msgType;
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

    public String getOperCode() {
        return operCode;
    }

    public String getTime() {
        return time;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBindUserId(String bindUserId) {
        this.bindUserId = bindUserId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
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

    public void setOperCode(String operCode) {
        this.operCode = operCode;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
