/*
 * Holds the routing header shared by outgoing messages: config, type, subtype, opcmd, opcode,
 * user_id and host_id, each a plain String with a getter and setter. Subclasses add their own
 * payload fields and fill this header from their constructors through the setters. Gson writes the
 * inherited fields into the same JSON object as the subclass's fields.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.base;

import com.google.gson.annotations.SerializedName;

public class DataPublish {

    private String config;
    private String type;
    private String subtype;

    @SerializedName("opcmd")
    private String opCmd;

    @SerializedName("opcode")
    private String opCode;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("host_id")
    private String hostId;

    public String getConfig() {
        return config;
    }

    public String getHostId() {
        return hostId;
    }

    public String getOpCmd() {
        return opCmd;
    }

    public String getOpCode() {
        return opCode;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setOpCmd(String opCmd) {
        this.opCmd = opCmd;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
