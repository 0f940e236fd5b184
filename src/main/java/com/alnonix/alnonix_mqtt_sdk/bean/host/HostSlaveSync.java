/*
 * Pairs a sync request with its device reply. Publish sends opCmd 01017 with opCode s, app as both
 * subtype and type, and caller-supplied data_type and opt strings. Recv returns a data_type string
 * and a list of SlaveHostDevice, each a DeviceList.Recv.Device plus a gateway MAC.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceList;

import java.util.List;

public class HostSlaveSync {
    public static class Recv extends DataRecv {
        /**
         * Gson fills this from the config key and leaves it null when that key is absent.
         */
        private List<SlaveHostDevice> config;

        public List<SlaveHostDevice> getConfig() {
            return config;
        }

        public String getDataType() {
            return dataType;
        }

        public void setConfig(List<SlaveHostDevice> config) {
            this.config = config;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        @SerializedName("data_type")
        private String dataType;

        /**
         * Inherits every device field from DeviceList.Recv.Device and adds gateway_mac, which is
         * read into hostMac.
         */
        public static class SlaveHostDevice extends DeviceList.Recv.Device {
            @SerializedName("gateway_mac")
            private String hostMac;

            public String getHostMac() {
                return hostMac;
            }

            public void setHostMac(String hostMac) {
                this.hostMac = hostMac;
            }
        }
    }

    public static class Publish extends DataPublish {
        private String opt;
        @SerializedName("data_type")
        private String dataType;

        public Publish(String userId,
                       String hostId,
                       String dataType,
                       String opt) {
            super();
            setUserId(userId);
            setHostId(hostId);
            // Kept as a string, so the leading zero in 01017 is sent as written.
            setOpCmd("01017");
            setOpCode("s");
            setSubtype("app");
            setType("app");
            this.dataType = dataType;
            this.opt = opt;
        }

        public String getDataType() {
            return dataType;
        }

        public String getOpt() {
            return opt;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public void setOpt(String opt) {
            this.opt = opt;
        }
    }
}
