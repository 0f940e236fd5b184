/*
 * Describes a login request and its reply. Publish stands alone and prefills opcmd, opcode and
 * host_id through field initializers, so its constructor takes only the id, password, type and
 * zone. Recv picks session_id out of the reply, along with opcmd and opcode.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.cloud;

import com.google.gson.annotations.SerializedName;

public class CloudLogin {

    public static class Publish {
        @SerializedName("opcmd")
        private String opCmd = "01";

        @SerializedName("opcode")
        private String opCode = "account_login";

        /**
         * This host_id default applies to every Publish built by the constructor; setHostId
         * replaces it for one instance only.
         */
        @SerializedName("host_id")
        private String hostId = "Server001";

        private String id;
        /**
         * The password is placed in the JSON body as a plain field, so whatever form the caller
         * passes is what gets sent.
         */
        private String password;
        private String type;
        private String zone;

        public Publish(String id, String password, String type, String zone) {
            this.id = id;
            this.password = password;
            this.type = type;
            this.zone = zone;
        }

        public String getHostId() {
            return hostId;
        }

        public String getId() {
            return id;
        }

        public String getOpCmd() {
            return opCmd;
        }

        public String getOpCode() {
            return opCode;
        }

        public String getPassword() {
            return password;
        }

        public String getType() {
            return type;
        }

        public String getZone() {
            return zone;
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

        public void setOpCode(String opCode) {
            this.opCode = opCode;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }
    }

    /**
     * Does not extend DataRecv, so retcode and host_id in the reply are dropped. sessionId is null
     * whenever the reply has no session_id key.
     */
    public static class Recv {

        @SerializedName("opcmd")
        private String opCmd;

        @SerializedName("opcode")
        private String opCode;

        @SerializedName("session_id")
        private String sessionId;

        public String getOpCmd() {
            return opCmd;
        }

        public String getOpCode() {
            return opCode;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setOpCmd(String opCmd) {
            this.opCmd = opCmd;
        }

        public void setOpCode(String opCode) {
            this.opCode = opCode;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
    }

}
