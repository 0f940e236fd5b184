/*
 * Queries the infrared key codes known to the forwarder and maps the reply into a list of Code
 * entries. Publish fixes the envelope to opcmd 01, opcode Infrared_qry and an empty subtype and
 * type, and leaves its four filter ids to be set afterwards through setters. Recv reads config as
 * a JSON array, and each element becomes a Code with brand, remote, type and key ids plus their
 * names and values.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class InfraredForwarderCode {
    public static class Publish extends DataPublish {
        /**
         * The four filter ids start as null and are written only once they are set. Under Gson's
         * default settings a null id is left out of the JSON entirely rather than sent as null.
         */
        @SerializedName("brankid")
        private String brandId;
        @SerializedName("keyid")
        private String keyId;
        @SerializedName("remoteid")
        private String remoteId;
        @SerializedName("typeid")
        private String typeId;

        /**
         * Unlike InfraredForwarderFit.Publish, this constructor takes no ids. Build the object
         * first, then call setBrandId, setTypeId, setRemoteId and setKeyId as needed before it is
         * serialized.
         */
        public Publish(String userId, String hostId) {
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("01");
            setOpCode("Infrared_qry");
            setSubtype("");
            setType("");
        }

        public String getBrandId() {
            return brandId;
        }

        public String getKeyId() {
            return keyId;
        }

        public String getRemoteId() {
            return remoteId;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setBrandId(String brandId) {
            this.brandId = brandId;
        }

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        public void setRemoteId(String remoteId) {
            this.remoteId = remoteId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }
    }

    public static class Recv extends DataRecv {
        /**
         * Null when the reply has no config key, while an empty JSON array gives an empty list, so
         * callers need to check for both cases.
         */
        private List<Code> config;

        public List<Code> getConfig() {
            return config;
        }

        public void setConfig(List<Code> config) {
            this.config = config;
        }

        /**
         * All nine fields are Strings under lowercase keys, so numeric ids and key numbers arrive
         * as text. Sorting by keyNum as text would put "10" before "2", so parse it first if order
         * matters.
         */
        public static class Code {
            @SerializedName("brandid")
            private String brandId;
            @SerializedName("brandname")
            private String brandName;
            @SerializedName("keyid")
            private String keyId;
            @SerializedName("keyname")
            private String keyName;
            @SerializedName("keynum")
            private String keyNum;
            @SerializedName("keyvalue")
            private String keyValue;
            @SerializedName("remoteid")
            private String remoteId;
            @SerializedName("typeid")
            private String typeId;
            @SerializedName("typename")
            private String typeName;

            public String getBrandId() {
                return brandId;
            }

            public String getBrandName() {
                return brandName;
            }

            public String getKeyId() {
                return keyId;
            }

            public String getKeyName() {
                return keyName;
            }

            public String getKeyNum() {
                return keyNum;
            }

            public String getKeyValue() {
                return keyValue;
            }

            public String getRemoteId() {
                return remoteId;
            }

            public String getTypeId() {
                return typeId;
            }

            public String getTypeName() {
                return typeName;
            }

            public void setBrandId(String brandId) {
                this.brandId = brandId;
            }

            public void setBrandName(String brandName) {
                this.brandName = brandName;
            }

            public void setKeyId(String keyId) {
                this.keyId = keyId;
            }

            public void setKeyName(String keyName) {
                this.keyName = keyName;
            }

            public void setKeyNum(String keyNum) {
                this.keyNum = keyNum;
            }

            public void setKeyValue(String keyValue) {
                this.keyValue = keyValue;
            }

            public void setRemoteId(String remoteId) {
                this.remoteId = remoteId;
            }

            public void setTypeId(String typeId) {
                this.typeId = typeId;
            }

            public void setTypeName(String typeName) {
                this.typeName = typeName;
            }
        }
    }
}
