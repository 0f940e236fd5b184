/*
 * Models one slave entry of a host as JSON, with Gson keys on the snake_case fields. Identity
 * rests on masterId, slaveId and slaveZigbeeMac alone: equals and hashCode ignore IP, name, time
 * and remark. A set or map of these therefore treats a renamed or readdressed slave as the same
 * entry. HostSlaveList.Recv returns lists of it, and HostSlaveAddPublish copies one into an add
 * message.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;

public class HostSlave {
    @SerializedName("master_id")
    private String masterId;
    @SerializedName("slave_id")
    private String slaveId;
    @SerializedName("slave_zmac")
    private String slaveZigbeeMac;
    @SerializedName("slave_ip")
    private String slaveIp;
    @SerializedName("slave_name")
    private String slaveName;

    /**
     * Without SerializedName, Gson uses the field name as the JSON key, here time and below
     * remark.
     */
    private String time;

    private String remark;

    /**
     * Each field is compared null-safely: two nulls match, but a null against a value does not.
     * Because it uses instanceof and the getters, a subclass can equal a plain HostSlave. Example:
     * master_id A, slave_id S1 and the same zmac on both sides give true even if only one side has
     * slave_ip set.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof HostSlave)) return false;

        HostSlave hostSlave = (HostSlave) obj;

        if (getMasterId() != null ? !getMasterId().equals(hostSlave.getMasterId()) : hostSlave.getMasterId() != null) return false;
        if (getSlaveId() != null ? !getSlaveId().equals(hostSlave.getSlaveId()) : hostSlave.getSlaveId() != null) return false;
        return getSlaveZigbeeMac() != null ? getSlaveZigbeeMac().equals(hostSlave.getSlaveZigbeeMac()) : hostSlave.getSlaveZigbeeMac() == null;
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

    @Override
    public int hashCode() {
        // Mixes the same three fields as equals with the multiplier 31, a null counting as 0, so
        // objects that equals calls equal share a hash.
        int result = getMasterId() != null ? getMasterId().hashCode() : 0;
        result = 31 * result + (getSlaveId() != null ? getSlaveId().hashCode() : 0);
        result = 31 * result + (getSlaveZigbeeMac() != null ? getSlaveZigbeeMac().hashCode() : 0);
        return result;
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

    @Override
    public String toString() {
        return "HostSlave{" +
                "masterId='" + masterId + '\'' +
                ", slaveId='" + slaveId + '\'' +
                ", slaveZigbeeMac='" + slaveZigbeeMac + '\'' +
                ", slaveIp='" + slaveIp + '\'' +
                ", slaveName='" + slaveName + '\'' +
                ", time='" + time + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
