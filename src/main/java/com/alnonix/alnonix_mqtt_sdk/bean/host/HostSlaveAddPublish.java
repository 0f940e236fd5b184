/*
 * Builds the message that adds a slave to a host. The constructor fills the DataPublish routing
 * fields, then copies the slave's details into flat fields that Gson writes under the same keys
 * HostSlave uses. It shares opCmd 10054 with HostSlaveList.Publish and HostSlaveRemovePublish and
 * differs from them only in opCode.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class HostSlaveAddPublish extends DataPublish {
    @SerializedName("slave_ip")
    private String slaveIp;
    @SerializedName("slave_id")
    private String slaveId;
    @SerializedName("slave_zmac")
    private String slaveZigbeeMac;
    @SerializedName("slave_name")
    private String slaveName;
    @SerializedName("master_id")
    private String masterId;
    /**
     * time and remark carry no SerializedName, so they go out under their field names, matching
     * HostSlave.
     */
    private String time;
    private String remark;

    /**
     * hostSlave must be non-null, since its getters are called without a guard; a null argument
     * throws NullPointerException.
     */
    public HostSlaveAddPublish(String userId,
                               String hostId,
                               HostSlave hostSlave) {
        super();
        setUserId(userId);
        setHostId(hostId);
        setOpCmd("10054");
        setOpCode("w");
        setSubtype("alnonix-config");
        setType("config");

        // master_id is taken from hostId, not from hostSlave.getMasterId(), so any master id
        // already set on the passed entry is ignored.
        setMasterId(hostId);
        setSlaveId(hostSlave.getSlaveId());
        setSlaveZigbeeMac(hostSlave.getSlaveZigbeeMac());
        setSlaveIp(hostSlave.getSlaveIp());
        setSlaveName(hostSlave.getSlaveName());
        setTime(hostSlave.getTime());
        setRemark(hostSlave.getRemark());
    }

    public String getMasterId() {
        return masterId;
    }

    public String getRemark() {
        return remark;
    }

    public String getSlaveId() {
        return slaveId;
    }

    public String getSlaveIp() {
        return slaveIp;
    }

    public String getSlaveName() {
        return slaveName;
    }

    public String getSlaveZigbeeMac() {
        return slaveZigbeeMac;
    }

    public String getTime() {
        return time;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSlaveId(String slaveId) {
        this.slaveId = slaveId;
    }

    public void setSlaveIp(String slaveIp) {
        this.slaveIp = slaveIp;
    }

    public void setSlaveName(String slaveName) {
        this.slaveName = slaveName;
    }

    public void setSlaveZigbeeMac(String slaveZigbeeMac) {
        this.slaveZigbeeMac = slaveZigbeeMac;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
