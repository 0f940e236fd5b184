/*
 * Pairs a read of a host's type with its reply. Recv has gateway_type, type_desc and type_name at
 * the top level and again inside each HostTypeListItem of its config list. A reply can therefore
 * fill a single type, a list of types, or both, and each part has to be checked on its own.
 * HostTypeSettingPublish writes a new type on the same command that Publish reads.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class HostType {
    public static class Recv extends DataRecv {
        /**
         * The JSON key is gateway_type while the Java name is hostType; HostTypeListItem uses the
         * same mapping.
         */
        @SerializedName("gateway_type")
        private String hostType;
        @SerializedName("type_desc")
        private String typeDesc;
        @SerializedName("type_name")
        private String typeName;
        /**
         * Null when the reply has no config key; the top-level type fields above are filled
         * independently of it.
         */
        private List<HostTypeListItem> config;

        public List<HostTypeListItem> getConfig() {
            return config;
        }

        public String getHostType() {
            return hostType;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setConfig(List<HostTypeListItem> config) {
            this.config = config;
        }

        public void setHostType(String hostType) {
            this.hostType = hostType;
        }

        public void setTypeDesc(String typeDesc) {
            this.typeDesc = typeDesc;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        /**
         * A non-static inner class, so Java code can create one only through an enclosing Recv
         * instance, as in recv.new HostTypeListItem().
         */
        public class HostTypeListItem {
            @SerializedName("gateway_type")
            private String hostType;
            @SerializedName("type_desc")
            private String typeDesc;
            @SerializedName("type_name")
            private String typeName;

            public String getHostType() {
                return hostType;
            }

            public String getTypeDesc() {
                return typeDesc;
            }

            public String getTypeName() {
                return typeName;
            }

            public void setHostType(String hostType) {
                this.hostType = hostType;
            }

            public void setTypeDesc(String typeDesc) {
                this.typeDesc = typeDesc;
            }

            public void setTypeName(String typeName) {
                this.typeName = typeName;
            }
        }
    }

    /**
     * Read request on opCmd 30000 with opCode r in the alnonix-system channel.
     * HostTypeSettingPublish writes the same command with w.
     */
    public static class Publish extends DataPublish {
        public Publish(String userId,
                       String hostId) {
            super();
            setUserId(userId);
            setHostId(hostId);
            // config is sent as an empty string, as in HostTypeSettingPublish.
            setConfig("");
            setOpCmd("30000");
            setOpCode("r");
            setSubtype("alnonix-system");
            setType("system");
        }
    }
}
