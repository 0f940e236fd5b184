/*
 * Builds the request that marks a given list of messages as handled. It stands alone rather than
 * extending DataPublish, so Gson writes only its own fields, keyed account_id, host_id, opcmd,
 * opcode and config.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.msg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description: 消息已读的发送内容
 */
public class MsgDealPublish {

    /**
     * userId goes to account_id, and opcmd and opcode are fixed to "01" and "msg_proc". The list
     * is kept by reference, so changes the caller makes to it before serialization are sent.
     */
    public MsgDealPublish(String userId, String hostId, List<Msg> config) {
        this.accountId = userId;
        this.hostId = hostId;
        this.config = config;
        opCmd = "01";
        opCode = "msg_proc";
    }

    @SerializedName("account_id")
    private String accountId;
    @SerializedName("host_id")
    private String hostId;
    @SerializedName("opcmd")
    private String opCmd;
    @SerializedName("opcode")
    private String opCode;
    private List<Msg> config;

    public String getAccountId() {
        return accountId;
    }

    public List<Msg> getConfig() {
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

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setConfig(List<Msg> config) {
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
}
