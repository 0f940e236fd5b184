/*
 * Inbound message naming a host and the user to bind to it, together with an action and the
 * phone's OS. It does not extend DataRecv, so only these four keys are read.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;

public class HostGetAuthorizationRecv {

    /**
     * Keyed by its own name. The value is stored as sent, and no set of allowed actions is checked
     * here.
     */
    private String action;
    @SerializedName("bind_user_id")
    private String bindUserId;//用户id
    @SerializedName("host_id")
    private String hostId;//主机号
    @SerializedName("phone_os")
    private String phoneOs;//手机类型


    public String getAction() {
        return action;
    }

    public String getBindUserId() {
        return bindUserId;
    }

    public String getHostId() {
        return hostId;
    }

    public String getPhoneOs() {
        return phoneOs;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBindUserId(String bindUserId) {
        this.bindUserId = bindUserId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setPhoneOs(String phoneOs) {
        this.phoneOs = phoneOs;
    }
}
