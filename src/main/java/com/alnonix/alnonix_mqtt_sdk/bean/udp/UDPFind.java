/*
 * Models the two sides of a LAN host search: Publish is the broadcast request, typed as a phone,
 * and Recv is one host's answer carrying its id, MAC and IP address. Publish builds on DataPublish
 * and gets fixed defaults at construction. Recv is a plain holder whose equality rests on the host
 * id alone, so a hash-based set of replies keeps one entry per host.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.udp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * JavaBeans for finding hosts over UDP broadcast.
 */

public class UDPFind extends DataPublish {

    /**
     * Send udp broadcast package.
     */
    public static class Publish extends DataPublish {
        private String id, password, zone;

        /**
         * Only the id comes from the caller. Password and zone get fixed defaults and the type is
         * forced to phone; the setters below can overwrite any of them before sending.
         */
        public Publish(String userId) {
            this.id = userId;
            this.password = "123456";
            this.zone = "zn";
            setType("phone");
        }

        public String getId() {
            return id;
        }

        public String getPassword() {
            return password;
        }

        public String getZone() {
            return zone;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }
    }

    /**
     * Recv udp broadcast result.
     */
    public static class Recv {
        @Expose(serialize = false, deserialize = false)
        private String cmd;
        private String id;
        @SerializedName("host_mac")
        private String hostMac;
        @SerializedName("host_ip")
        private String hostIp;

        public Recv(String id, String hostMac, String hostIp) {
            this.id = id;
            this.hostMac = hostMac;
            this.hostIp = hostIp;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Recv)) return false;

            Recv recv = (Recv) obj;

            // Only id is compared, so Recv("a", mac1, ip1) equals Recv("a", mac2, ip2), and two
            // null ids are also equal.
            return getId() != null ? getId().equals(recv.getId()) : recv.getId() == null;
        }

        public String getCmd() {
            return cmd;
        }

        public String getHostIp() {
            return hostIp;
        }

        public String getHostMac() {
            return hostMac;
        }

        public String getId() {
            return id;
        }

        @Override
        public int hashCode() {
            return getId() != null ? getId().hashCode() : 0;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public void setHostIp(String hostIp) {
            this.hostIp = hostIp;
        }

        public void setHostMac(String hostMac) {
            this.hostMac = hostMac;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
