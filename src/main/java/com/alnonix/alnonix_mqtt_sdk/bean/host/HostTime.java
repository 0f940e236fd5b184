/*
 * Request and reply holders for the host clock: the constructor prepares a read, and time is an
 * optional string field on both sides.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * Host time (command 1026): read with opCode r, set with opCode w and the time.
 */
public class HostTime {

    public static class Publish extends DataPublish {
        private String time;

        /**
         * Sets opCode r with subtype zigbee; time stays null until setTime is called.
         */
        public Publish(String userId, String hostId) {
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("");
            setOpCode("r");
            setSubtype("zigbee");
            setType("");
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * time is kept as the host's string; nothing here parses it.
     */
    public static class Recv extends DataRecv {
        private String time;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
