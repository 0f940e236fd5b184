/*
 * Models the reply to a zigbee unlock. It does not extend DataRecv, so every value it reads,
 * including host id, command code, return code and status, is declared here as a string.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;

/**
 * zigbee解锁回复
 */
public class DeviceZigbeeUnlockRecv {
    @SerializedName("host_id")
    private String hostId;
    private String id;
    /**
     * Gson matches this key exactly as the camel-case opCmd, so a key spelled opcmd does not bind
     * to this field.
     */
    @SerializedName("opCmd")
    private String opCmd;
    /**
     * Read from retcode and kept as text; nothing here interprets it.
     */
    @SerializedName("retcode")
    private String retCode;
    private String status;

    public String getHostId() {
        return hostId;
    }

    public String getId() {
        return id;
    }

    public String getOpCmd() {
        return opCmd;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getStatus() {
        return status;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOpCmd(String opCmd) {
        this.opCmd = opCmd;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
