/*
 * Asks for the key entries of an infrared remote chosen by type, brand and remote id, and maps the
 * reply into a list of Config entries. Publish fixes the envelope to opcmd 01, opcode Infrared_fit
 * and an empty subtype and type, then stores the three ids passed to its constructor. Recv reads
 * config as a JSON array.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class InfraredForwarderFit {
    public static class Publish extends DataPublish {
        /**
         * Serialized under the keys typeid, brankid and remoteid, the same keys
         * InfraredForwarderCode.Publish uses for its filter ids.
         */
        @SerializedName("typeid")
        private String typeId;
        @SerializedName("brankid")
        private String brandId;
        @SerializedName("remoteid")
        private String remoteId;

        public Publish(String userId,
                       String hostId,
                       String typeId,
                       String brandId,
                       String remoteId) {
            // Unlike InfraredForwarderCode.Publish, this constructor takes all three ids. None of
            // them is checked, so under Gson's default settings a null id is simply left out of
            // the JSON.
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("01");
            setOpCode("Infrared_fit");
            setSubtype("");
            setType("");
            this.typeId = typeId;
            this.brandId = brandId;
            this.remoteId = remoteId;
        }

        public String getBrandId() {
            return brandId;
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

        public void setRemoteId(String remoteId) {
            this.remoteId = remoteId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }
    }

    public static class Recv extends DataRecv {
        /**
         * Null when the reply has no config key.
         */
        private List<Config> config;

        public List<Config> getConfig() {
            return config;
        }

        public void setConfig(List<Config> config) {
            this.config = config;
        }

        /**
         * One key entry of the reply, in which orderId is the only numeric field and the rest are
         * Strings read as text.
         */
        public static class Config {
            @SerializedName("image_code")
            private String imageCode;
            @SerializedName("key_id")
            private String keyId;
            @SerializedName("key_node")
            private String keyNode;
            @SerializedName("key_oper")
            private String keyOper;
            @SerializedName("key_value")
            private String keyValue;
            /**
             * Gson reads a JSON number, or a numeric string such as "3", into this int. A missing
             * key leaves it at 0, and a non-numeric string such as "a" makes Gson throw
             * JsonSyntaxException during parsing.
             */
            @SerializedName("order_id")
            private int orderId;

            public String getImageCode() {
                return imageCode;
            }

            public String getKeyId() {
                return keyId;
            }

            public String getKeyNode() {
                return keyNode;
            }

            public String getKeyOper() {
                return keyOper;
            }

            public String getKeyValue() {
                return keyValue;
            }

            public int getOrderId() {
                return orderId;
            }

            public void setImageCode(String imageCode) {
                this.imageCode = imageCode;
            }

            public void setKeyId(String keyId) {
                this.keyId = keyId;
            }

            public void setKeyNode(String keyNode) {
                this.keyNode = keyNode;
            }

            public void setKeyOper(String keyOper) {
                this.keyOper = keyOper;
            }

            public void setKeyValue(String keyValue) {
                this.keyValue = keyValue;
            }

            public void setOrderId(int orderId) {
                this.orderId = orderId;
            }
        }
    }
}
