/*
 * Holds the header common to incoming replies: type, subtype, retcode, opcmd, opcode and host_id,
 * read by Gson from the JSON keys named in the annotations. Reply classes extend it to add their
 * payload, so one parse fills both the header and the payload fields. A key missing from the reply
 * leaves its field null.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.base;

import com.google.gson.annotations.SerializedName;

public class DataRecv {

    private String subtype;

    private String type;

    @SerializedName("retcode")
    private String retCode;

    @SerializedName("opcmd")
    private String opCmd;

    @SerializedName("opcode")
    private String opCode;

    @SerializedName("host_id")
    private String hostId;

    public String getHostId() {
        return hostId;
    }

    public String getOpCmd() {
        return opCmd;
    }

    public String getOpCode() {
        return opCode;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getType() {
        return type;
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

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setType(String type) {
        this.type = type;
    }
}
