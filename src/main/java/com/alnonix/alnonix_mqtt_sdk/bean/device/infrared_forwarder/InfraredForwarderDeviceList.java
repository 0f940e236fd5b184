/*
 * Reads the list of devices registered on an infrared forwarder. Publish sends opcmd 10041 with
 * opcode r for one forwarder device id. Recv maps the reply's config array into InfraredDevice
 * objects, the same type that InfraredForwarderAddDevicePublish sends.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class InfraredForwarderDeviceList {
    public static class Publish extends DataPublish {
        @SerializedName("device_id")
        private String deviceId;

        public Publish(String userId, String hostId, String deviceId) {
            this.deviceId = deviceId;
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10041");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    public static class Recv extends DataRecv {
        /**
         * Null when the reply lacks config. In each entry, remark keeps its empty-string default
         * when the JSON leaves it out, because Gson keeps field initial values when it uses the
         * no-argument constructor.
         */
        private List<InfraredDevice> config;

        public List<InfraredDevice> getConfig() {
            return config;
        }

        public void setConfig(List<InfraredDevice> config) {
            this.config = config;
        }
    }
}
