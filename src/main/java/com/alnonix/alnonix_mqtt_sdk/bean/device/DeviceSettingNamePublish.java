/*
 * Builds the request that renames a device on a host. The device id is sent as device_id and the
 * new name as device_name, next to a DataPublish header with opcmd 10026, opcode "u", subtype
 * "alnonix-config", type "config" and config set to "".
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class DeviceSettingNamePublish
        extends
        DataPublish {
    /**
     * The Java names id and name differ from the keys they are sent under; the annotations decide
     * the keys.
     */
    @SerializedName("device_id")
    private String id;

    @SerializedName("device_name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DeviceSettingNamePublish(String userId, String hostId, String id, String name) {
        this.id = id;
        this.name = name;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("10026");
        setOpCode("u");
        setSubtype("alnonix-config");
        setType("config");
    }

    /**
     * Leaves name null, so a default Gson sends no device_name key unless setName is called before
     * serializing. The header is identical to the four-argument constructor.
     */
    public DeviceSettingNamePublish(String userId, String hostId, String id){
        this.id = id;
        setUserId(userId);
        setHostId(hostId);
        setConfig("");
        setOpCmd("10026");
        setOpCode("u");
        setSubtype("alnonix-config");
        setType("config");
    }

}
