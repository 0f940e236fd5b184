package com.alnonix.lmiotappv4.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "scene", indices = {@Index(value = "id", unique = true)})
public class RecordEntity {
    @ColumnInfo(name = "primaryAreaId")
    private String hostId;
    @ColumnInfo(name = "primaryAreaName")
    private String deviceId;
    @ColumnInfo(name = "secondaryAreaId")
    private String zoneCode;
    @ColumnInfo(name = "secondaryAreaName")
    private String dateCode;
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "entityId")
    private long   timestamp;
    // Stored in "id", which has a unique index, so two rows with the same key conflict on insert.
    @ColumnInfo(name = "id")
    private String key;
    @ColumnInfo(name = "name")
    private String type;
    @ColumnInfo(name = "typeId")
    private String mac;
    @ColumnInfo(name = "img")
    private String online;
    @ColumnInfo(name = "userId")
    private String status;
    @ColumnInfo(name = "type")
    private String name;
    @ColumnInfo(name = "status")
    private String ip;
    @ColumnInfo(name = "execType")
    private String sceneId;
    @ColumnInfo(name = "createDate")
    private String onNet;
    @ColumnInfo(name = "updateDate")
    private String address;
    @ColumnInfo(name = "remark")
    private String port;
    @ColumnInfo(name = "hostId")
    private String room;
    // The six reserved columns (area, floor, region, owner, label, note) are persisted but left
    // out of equals and hashCode, so records differing only there compare equal.
    @ColumnInfo(name = "reserved1")
    private String area;
    @ColumnInfo(name = "reserved2")
    private String floor;
    @ColumnInfo(name = "reserved3")
    private String region;
    @ColumnInfo(name = "reserved4")
    private String owner;
    @ColumnInfo(name = "reserved5")
    private String label;
    @ColumnInfo(name = "reserved6")
    private String note;

    // key is the only value required at construction; every other column starts null until a
    // setter fills it.
    public RecordEntity(@NonNull String key) {
        this.key = key;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getRoom() {
        return room;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getOnline() {
        return online;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setOnNet(String onNet) {
        this.onNet = onNet;
    }

    public String getOnNet() {
        return onNet;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getHostId() {
        return hostId;
    }

    // Compares timestamp, then the nullable fields null-safely, but key, type and room are
    // dereferenced directly, so this receiver needs all three non-null or equals throws
    // NullPointerException.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecordEntity)) return false;

        RecordEntity that = (RecordEntity) o;

        // Two unsaved records both still have timestamp 0, so they can be equal; once Room assigns
        // different keys they never are.
        if (getTimestamp() != that.getTimestamp()) return false;
        if (getHostId() != null ? !getHostId().equals(that.getHostId()) : that.getHostId() != null)
            return false;
        if (getDeviceId() != null ? !getDeviceId().equals(that.getDeviceId()) : that.getDeviceId() != null)
            return false;
        if (getZoneCode() != null ? !getZoneCode().equals(that.getZoneCode()) : that.getZoneCode() != null)
            return false;
        if (getDateCode() != null ? !getDateCode().equals(that.getDateCode()) : that.getDateCode() != null)
            return false;
        if (!getKey().equals(that.getKey())) return false;
        if (!getType().equals(that.getType())) return false;
        if (getMac() != null ? !getMac().equals(that.getMac()) : that.getMac() != null)
            return false;
        if (getOnline() != null ? !getOnline().equals(that.getOnline()) : that.getOnline() != null)
            return false;
        if (getStatus() != null ? !getStatus().equals(that.getStatus()) : that.getStatus() != null)
            return false;
        if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null)
            return false;
        if (getIp() != null ? !getIp().equals(that.getIp()) : that.getIp() != null)
            return false;
        if (getSceneId() != null ? !getSceneId().equals(that.getSceneId()) : that.getSceneId() != null)
            return false;
        if (getOnNet() != null ? !getOnNet().equals(that.getOnNet()) : that.getOnNet() != null)
            return false;
        if (getAddress() != null ? !getAddress().equals(that.getAddress()) : that.getAddress() != null)
            return false;
        if (getPort() != null ? !getPort().equals(that.getPort()) : that.getPort() != null)
            return false;
        // Room is the final check; a null room on this object throws even when every earlier field
        // matched.
        return getRoom().equals(that.getRoom());
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    // Folds the long key into an int and mixes in key, type and room with the usual factor 31. For
    // timestamp 0x100000002, t ^ (t >>> 32) is 0x100000003, and the int cast gives 3. A null key,
    // type or room throws NullPointerException.
    @Override
    public int hashCode() {
        int result = (int) (getTimestamp() ^ (getTimestamp() >>> 32));
        result = 31 * result + getKey().hashCode();
        result = 31 * result + getType().hashCode();
        result = 31 * result + getRoom().hashCode();
        return result;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPort() {
        return port;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getFloor() {
        return floor;
    }

    public String getRegion() {
        return region;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAddress() {
        return address;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public void setDateCode(String dateCode) {
        this.dateCode = dateCode;
    }

    public String getDateCode() {
        return dateCode;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getLabel() {
        return label;
    }
}
