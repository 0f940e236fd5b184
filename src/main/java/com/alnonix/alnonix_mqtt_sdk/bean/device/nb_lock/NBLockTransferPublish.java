/*
 * Builds the request that hands a lock's admin role to another account. It sends the lock id, the
 * current account, the new admin's account and a change action with op code change_admin. The
 * three ids and the action are passed through as given, with no checks or defaults here, and the
 * envelope gets the same fixed values as the other "01" lock requests.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class NBLockTransferPublish extends DataPublish{

    @SerializedName("device_code")
    private String deviceId;

    @SerializedName("account_id")
    private String accountId;

    @SerializedName("new_admin_account_id")
    private String newAdminAccountId;

    /**
     * A free-form string taken from the caller; no allowed values are defined or checked here.
     */
    @SerializedName("change_action")
    private String changeAction;

    public NBLockTransferPublish(String userId, String hostId,String deviceId, String accountId, String newAdminAccountId, String changeAction){
        this.deviceId = deviceId;
        this.accountId = accountId;
        this.newAdminAccountId = newAdminAccountId;
        this.changeAction = changeAction;

        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("01");
        setOpCode("change_admin");
        setSubtype("");
        setType("");
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getChangeAction() {
        return changeAction;
    }

    public void setChangeAction(String changeAction) {
        this.changeAction = changeAction;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNewAdminAccountId() {
        return newAdminAccountId;
    }

    public void setNewAdminAccountId(String newAdminAccountId) {
        this.newAdminAccountId = newAdminAccountId;
    }
}
