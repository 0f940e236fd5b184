/*
 * Holds the two JSON shapes of an account registration exchange as Gson maps them. Publish is the
 * outgoing request and Recv is the reply. Publish fixes host_id, opcmd and opcode through field
 * initializers and takes id, password, type and zone from its constructor. Recv only carries what
 * the reply sends back, reading opcmd, opcode and session_id by their snake-case keys.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.cloud;

import com.google.gson.annotations.SerializedName;

public class CloudRegister {

    /**
     * Reply to the registration. Gson fills the fields from the keys opcmd, opcode and session_id,
     * and a key missing from the JSON leaves its field null.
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

    public static class Publish {
        /**
         * Preset to "Server001" for every new Publish, and only setHostId changes it.
         */
        @SerializedName("host_id")
        private String hostId = "Server001";
        private String id;
        @SerializedName("opcmd")
        private String opCmd = "01";
        @SerializedName("opcode")
        private String opCode = "account_reg";
        private String password;
        private String type;
        private String zone;

        /**
         * hostId, opCmd and opCode are not parameters. A request built here goes out with
         * "Server001", "01" and "account_reg" unless a setter changes them after construction.
         */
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
}
