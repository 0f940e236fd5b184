/*
 * Outgoing JSON body that names a user and a host to remove, written by Gson under the keys
 * host_id, opcmd, opcode and user_id.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.cloud;

import com.google.gson.annotations.SerializedName;

public class CloudRemoveHost {

    public static class Publish {

        @SerializedName("host_id")
        private String hostId;
        @SerializedName("opcmd")
        private String opCmd = "";
        @SerializedName("opcode")
        private String opCode = "";
        @SerializedName("user_id")
        private String userId;

        public Publish(String userId, String hostId) {
            this.userId = userId;
            this.hostId = hostId;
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

        public String getUserId() {
            return userId;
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

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
