/*
 * Config-type request (opCmd 10047, opCode w) telling a host which MQTT server to use. The address
 * goes out under the key cloud and the port under the key port, and the user id is sent empty.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * 网络之间协议:修改mqtt链接地址
 */
public class HostMqttUrl {

    /* 发布 */
    public static class Publish extends DataPublish {
        @SerializedName("cloud")
        private String url;
        /**
         * A string, so a port such as 1883 is sent as the JSON text "1883". No range or format
         * check happens here.
         */
        private String port;


        public Publish(String hostId, String url, String port) {
            this.url = url;
            this.port = port;
            setHostId(hostId);
            setUserId("");
            setConfig("");
            setOpCmd("10047");
            setOpCode("w");
            setType("config");
            setSubtype("alnonix-config");
        }

        public String getPort() {
            return port;
        }

        public String getUrl() {
            return url;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
