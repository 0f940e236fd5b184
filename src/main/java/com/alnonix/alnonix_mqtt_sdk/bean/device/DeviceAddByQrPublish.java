/*
 * Outgoing app-type message that carries a device MAC and a list of Type entries, each an endpoint
 * with its type and zone. The constructor fixes opCmd "0100F", opCode "x", subtype "zigbee", type
 * "app" and an empty config. It takes the user, host, MAC and list from the caller.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

import java.util.List;

public class DeviceAddByQrPublish extends DataPublish {
    // --- 通过二维码增加子设备 ---
    private String mac;
    @SerializedName("type_list")
    private List<Type> typeList;

    /**
     * The list is kept by reference, so changes the caller makes to it later show up when the
     * message is serialized.
     */
    public DeviceAddByQrPublish(String userId, String hostId, String mac, List<Type> typeList) {
        super();
        this.mac = mac;
        this.typeList = typeList;
        super.setUserId(userId);
        super.setHostId(hostId);
        super.setConfig("");
        super.setOpCmd("0100F");
        super.setOpCode("x");
        super.setSubtype("zigbee");
        super.setType("app");
    }

    public String getMac() {
        return mac;
    }

    public List<Type> getTypeList() {
        return typeList;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setTypeList(List<Type> typeList) {
        this.typeList = typeList;
    }

    /**
     * One entry of type_list, which Gson writes as ep, type and zone_id.
     */
    public static class Type {
        private String ep;
        private String type;
        @SerializedName("zone_id")
        private String zoneId;

        public Type(String ep, String type, String zoneId) {
            this.ep = ep;
            this.type = type;
            this.zoneId = zoneId;
        }

        public String getEp() {
            return ep;
        }

        public String getType() {
            return type;
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setEp(String ep) {
            this.ep = ep;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }
    }
}
