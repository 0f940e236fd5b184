/*
 * Builds the request that sets a device's message push options. The outer class carries the
 * account, the host and fixed operation codes, and each Config in its list describes one object's
 * setting. Like MsgDealPublish, it stands alone instead of extending DataPublish and writes only
 * its own keys.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.msg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description: 设置设备推送信息的发送内容
 */
public class MsgDevicePushSettingPublish {

    /**
     * Fixes opcmd to "01" and opcode to "msg_config". userId becomes account_id, and the list is
     * kept by reference, not copied.
     */
    public MsgDevicePushSettingPublish(String userId, String hostId, List<Config> config) {
        this.accountId = userId;
        this.hostId = hostId;
        this.config = config;
        opCmd = "01";
        opCode = "msg_config";
    }

    @SerializedName("account_id")
    private String accountId;
    @SerializedName("host_id")
    private String hostId;
    @SerializedName("opcmd")
    private String opCmd;
    @SerializedName("opcode")
    private String opCode;
    private List<Config> config;

    public String getAccountId() {
        return accountId;
    }

    public List<Config> getConfig() {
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

    public void setConfig(List<Config> config) {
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

    /**
     * One push setting, serialized with the keys msg_config, obj_id, obj_type and msg_type. All
     * four start null and are stored as plain strings without checks.
     * MsgPushSettingList.Recv.Config extends this class, so renaming a key here also changes the
     * keys read from that reply.
     */
    public static class Config {

        @SerializedName("msg_config")
        private String msgConfig;
        @SerializedName("obj_id")
        private String objId;
        @SerializedName("obj_type")
        private String objType;
        @SerializedName("msg_type")
        private String msgType;

        public String getMsgConfig() {
            return msgConfig;
        }

        public String getObjId() {
            return objId;
        }

        public String getObjType() {
            return objType;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setMsgConfig(String msgConfig) {
            this.msgConfig = msgConfig;
        }

        public void setObjId(String objId) {
            this.objId = objId;
        }

        public void setObjType(String objType) {
            this.objType = objType;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }
    }
}
