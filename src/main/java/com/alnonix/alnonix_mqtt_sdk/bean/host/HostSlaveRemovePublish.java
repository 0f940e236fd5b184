/*
 * Builds the message that removes one slave from a host, sending opCmd 10054 with opCode d plus
 * the master_id and slave_id keys.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class HostSlaveRemovePublish extends DataPublish {
    @SerializedName("master_id")
    private String masterId;
    @SerializedName("slave_id")
    private String slaveId;

    public HostSlaveRemovePublish(String userId,
                                  String hostId,
                                  String slaveId) {

        super();
        setUserId(userId);
        setHostId(hostId);
        setOpCmd("10054");
        setOpCode("d");
        setSubtype("alnonix-config");
        setType("config");

        // As in HostSlaveAddPublish, master_id is the host id itself, so the host the message
        // targets and the master named in its body start out the same.
        setMasterId(hostId);
        setSlaveId(slaveId);
    }

    public String getMasterId() {
        return masterId;
    }

    public String getSlaveId() {
        return slaveId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public void setSlaveId(String slaveId) {
        this.slaveId = slaveId;
    }
}
