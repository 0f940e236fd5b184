/*
 * Request to hand a host over from its current user to a target user, with both ids in the body
 * under current_user_id and transfer_user_id.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class HostAdminTransferPublish extends DataPublish {
    @SerializedName("current_user_id")
    private String ownerId;//主人id
    @SerializedName("transfer_user_id")
    private String targetUserId;//目标用户id

    /**
     * Unlike the other host requests here, type comes from the caller. The user id is forced to an
     * empty string, so the acting owner is identified only by current_user_id.
     */
    public HostAdminTransferPublish(String hostId, String ownerId,String targetUserId,String type) {
        this.ownerId = ownerId;
        this.targetUserId = targetUserId;
        setType(type);
        setUserId("");
        setHostId(hostId);
        setConfig("");
        setOpCmd("");
        setOpCode("");
        setSubtype("");
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }
}
