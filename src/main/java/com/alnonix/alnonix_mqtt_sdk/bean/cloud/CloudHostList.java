/*
 * Describes a request for the hosts of one account and the reply that lists them. Publish stands
 * alone rather than extending DataPublish and sends account_id along with opcode and opcmd. Recv
 * reads the hostlist array into Host entries, each holding a host's name, id, IP, flags and counts
 * as strings.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.cloud;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CloudHostList {

    public static class Publish {

        /**
         * Both codes start as empty strings, and the constructor leaves them that way. Unless they
         * are set through setOpCode and setOpCmd, the request goes out with "" for both.
         */
        @SerializedName("opcode")
        private String opCode = "";

        @SerializedName("opcmd")
        private String opCmd = "";

        /**
         * Stored as userId in Java but written under account_id, so the key sent differs from the
         * field and getter names.
         */
        @SerializedName("account_id")
        private String userId;

        public Publish(String accountID) {
            this.userId = accountID;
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

    /**
     * Gson fills hostList from the hostlist key. A reply without that key leaves the list null
     * rather than empty, so check it before iterating.
     */
    public static class Recv {

        @SerializedName("hostlist")
        private List<Host> hostList;

        public List<Host> getHostList() {
            return hostList;
        }

        public void setHostList(List<Host> hostList) {
            this.hostList = hostList;
        }

        public static class Host {

            @SerializedName("host_name")
            private String name;

            @SerializedName("user_type_code")
            private String userTypeCode;

            @SerializedName("host_id")
            private String id;

            /**
             * The usable and online flags and the account count are kept as strings with no
             * numeric or boolean conversion, so callers compare the raw text.
             */
            @SerializedName("usable_flag")
            private String usable;

            @SerializedName("online_flag")
            private String online;

            @SerializedName("account_count")
            private String accountCount;

            @SerializedName("host_ip")
            private String hostIp;

            public String getAccountCount() {
                return accountCount;
            }

            public String getHostIp() {
                return hostIp;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getOnline() {
                return online;
            }

            public String getUsable() {
                return usable;
            }

            public String getUserTypeCode() {
                return userTypeCode;
            }

            public void setAccountCount(String accountCount) {
                this.accountCount = accountCount;
            }

            public void setHostIp(String hostIp) {
                this.hostIp = hostIp;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setOnline(String online) {
                this.online = online;
            }

            public void setUsable(String usable) {
                this.usable = usable;
            }

            public void setUserTypeCode(String userTypeCode) {
                this.userTypeCode = userTypeCode;
            }
        }
    }
}
