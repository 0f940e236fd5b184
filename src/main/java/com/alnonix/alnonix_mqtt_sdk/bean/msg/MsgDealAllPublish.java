/*
 * Builds the request that has every message of an account handled. The constructor fills the
 * inherited DataPublish fields with the fixed opcmd "01" and opcode "msg_proc_all", blanks config,
 * subtype and type, and also copies userId into account_id.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.msg;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * Description: 消息全部处理的发送内容
 */
public class MsgDealAllPublish extends DataPublish {

    public MsgDealAllPublish(String userId, String hostId) {
        this.accountId = userId;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("01");
        setOpCode("msg_proc_all");
        setSubtype("");
        setType("");
    }

    @SerializedName("account_id")
    private String accountId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
