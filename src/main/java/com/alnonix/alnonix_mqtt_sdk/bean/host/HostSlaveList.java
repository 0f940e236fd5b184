/*
 * Pairs the request for a host's slave list with its reply: Publish sends opCmd 10054 with opCode
 * r, and Recv carries the answer as a list of HostSlave under config.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class HostSlaveList {
    public static class Recv extends DataRecv {
        /**
         * Gson leaves this null when the reply has no config key.
         */
        private List<HostSlave> config;

        public List<HostSlave> getConfig() {
            return config;
        }

        public void setConfig(List<HostSlave> config) {
            this.config = config;
        }
    }

    public static class Publish extends DataPublish {
        public Publish(String userId,
                       String hostId) {
            super();
            setUserId(userId);
            setHostId(hostId);
            setOpCmd("10054");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }
    }
}
