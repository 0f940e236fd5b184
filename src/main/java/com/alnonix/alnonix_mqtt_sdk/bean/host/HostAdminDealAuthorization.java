/*
 * Message pair for an administrator's answer to a user's request for authorization on a host.
 * Publish carries the owner id, user id and sspen, with type fixed to "app" and subtype fixed to
 * "zigbee". Recv adds nothing to DataRecv.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * 主机之间的协议:管理员处理授权用户申请
 */
public class HostAdminDealAuthorization {
    /* 发布 */
    public static class Publish extends DataPublish {
        /* app */

        @SerializedName("own_id")
        private String ownerId;//主人id
        private String sspen;//密码


        /**
         * Sets every routing field up front, so the object can be serialized as soon as it is
         * built. Config, opCmd and opCode go out as empty strings, and the owner id travels under
         * the key own_id.
         */
        public Publish(String hostId, String ownerId, String userId, String sspen) {
            this.ownerId = ownerId;
            setUserId(userId);
            this.sspen = sspen;
            setHostId(hostId);
            setConfig("");
            setOpCmd("");
            setOpCode("");
            setSubtype("zigbee");
            setType("app");
        }

        public String getOwnerId() {
            return ownerId;
        }

        public String getSspen() {
            return sspen;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public void setSspen(String sspen) {
            this.sspen = sspen;
        }
    }

    /* 接收 */
    public static class Recv extends DataRecv {
    }
}
