/*
 * Maps each row of the Room table device to a mutable object: an integer key that Room assigns, a
 * deviceId column that a unique index keeps to one row per value, and string columns that the
 * class stores as given without reading their meaning. Room builds instances through the implicit
 * no-argument constructor and fills them through the setters. equals compares all columns but one,
 * while hashCode mixes only entityId, deviceId and hostId, reading the two strings without null
 * checks, so both must be set before a device goes into a hash-based collection. Only
 * getRssiNumber and getText derive a value; the other methods are plain accessors.
 */
package com.alnonix.lmiotappv4.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.alnonix.lmiotappv4.util.PinyinUtils;

/**
 * As a PinyinUtils.TextSource, a device supplies its name as its text.
 */
@Entity(tableName = "device", indices = {@Index(value = "deviceId", unique = true)})
public class DeviceDetail implements PinyinUtils.TextSource {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "entityId")
    private int entityId;
    // The unique index allows at most one row per deviceId, whatever the entityId, so two objects
    // with different entity ids but the same deviceId cannot both be stored.
    @ColumnInfo(name = "deviceId")
    private String deviceId;
    @ColumnInfo(name = "deviceName")
    private String deviceName;
    @ColumnInfo(name = "deviceType")
    private String deviceType;
    @ColumnInfo(name = "deviceImg")
    private String deviceImg;
    @ColumnInfo(name = "status")
    private String status;
    @ColumnInfo(name = "online")
    private String online;
    @ColumnInfo(name = "onNet")
    private String onNet;
    @ColumnInfo(name = "communicationMode")
    private String communicationMode;
    @ColumnInfo(name = "hardwareVersion")
    private String hardwareVersion;
    @ColumnInfo(name = "softwareVersion")
    private String softwareVersion;
    @ColumnInfo(name = "stackVersion")
    private String stackVersion;
    @ColumnInfo(name = "manufacturerName")
    private String manufacturerName;
    @ColumnInfo(name = "modelId")
    private String modelId;
    // Kept as text exactly as received; getRssiNumber is the only method here that reads it as a
    // number.
    @ColumnInfo(name = "rssi")
    private String rssi;
    @ColumnInfo(name = "mac")
    private String mac;
    @ColumnInfo(name = "ep")
    private String ep;
    @ColumnInfo(name = "zoneId")
    private String zoneId;
    // The primary and secondary area ids and names are four independent columns, and nothing in
    // this class keeps an id and its name in step.
    @ColumnInfo(name = "primaryAreaId")
    private String primaryAreaId;
    @ColumnInfo(name = "primaryAreaName")
    private String primaryAreaName;
    @ColumnInfo(name = "secondaryAreaId")
    private String secondaryAreaId;
    @ColumnInfo(name = "secondaryAreaName")
    private String secondaryAreaName;
    @ColumnInfo(name = "createDate")
    private String createDate;
    @ColumnInfo(name = "dateCode")
    private String dateCode;
    @ColumnInfo(name = "hostId")
    private String hostId;
    @ColumnInfo(name = "content")
    private String content;

    public String getStatus() {
        return status;
    }

    public String getZoneId() {
        return zoneId;
    }

    // Room calls this with the stored key when it reads a row. Until that happens, or until it is
    // set by hand, the field holds 0.
    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public String getCommunicationMode() {
        return communicationMode;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * The device id must not be null, because equals and hashCode call it directly. The annotation is a
     * lint hint and does not check anything at run time.
     */
    public void setDeviceId(@NonNull String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        // May return null, unlike getText, which substitutes an empty string for an unset name.
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getEntityId() {
        return entityId;
    }

    public String getEp() {
        return ep;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getHostId() {
        return hostId;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setOnNet(String onNet) {
        this.onNet = onNet;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getOnNet() {
        return onNet;
    }

    public String getOnline() {
        return online;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getPrimaryAreaName() {
        return primaryAreaName;
    }

    public String getRssi() {
        return rssi;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setStackVersion(String stackVersion) {
        this.stackVersion = stackVersion;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getStackVersion() {
        return stackVersion;
    }

    public void setCommunicationMode(String communicationMode) {
        this.communicationMode = communicationMode;
    }

    @Override
    public boolean equals(Object obj) {
        // An identical reference, or anything that is not a DeviceDetail (null included), is
        // settled before any field is read. instanceof also admits subclasses.
        if (this == obj) return true;
        if (!(obj instanceof DeviceDetail)) return false;
        DeviceDetail entity = (DeviceDetail) obj;
        // The entity id is checked first, so devices with different entity ids are unequal without
        // touching any string. deviceId, deviceName and hostId are compared without null checks and must
        // be set on the receiver. dateCode is not part of equality.
        if (this.getEntityId() != entity.getEntityId()) return false;
        // Apart from deviceId, deviceName and hostId, each field uses the same null-safe test: two
        // nulls match, a null against a value does not, and otherwise String.equals decides.
        // Because the terms are joined with &&, the first mismatch ends the comparison. Two
        // devices that differ only in deviceName return false without any later column being read.
        return  this.getDeviceId().equals(entity.getDeviceId()) &&
                this.getDeviceName().equals(entity.getDeviceName()) &&
                (this.getDeviceType() != null ? this.getDeviceType().equals(entity.getDeviceType()) : entity.getDeviceType() == null) &&
                (this.getDeviceImg() != null ? this.getDeviceImg().equals(entity.getDeviceImg()) : entity.getDeviceImg() == null) &&
                (this.getStatus() != null ? this.getStatus().equals(entity.getStatus()) : entity.getStatus() == null) &&
                (this.getOnline() != null ? this.getOnline().equals(entity.getOnline()) : entity.getOnline() == null) &&
                (this.getOnNet() != null ? this.getOnNet().equals(entity.getOnNet()) : entity.getOnNet() == null) &&
                (this.getCommunicationMode() != null ? this.getCommunicationMode().equals(entity.getCommunicationMode()) : entity.getCommunicationMode() == null) &&
                (this.getHardwareVersion() != null ? this.getHardwareVersion().equals(entity.getHardwareVersion()) : entity.getHardwareVersion() == null) &&
                (this.getSoftwareVersion() != null ? this.getSoftwareVersion().equals(entity.getSoftwareVersion()) : entity.getSoftwareVersion() == null) &&
                (this.getStackVersion() != null ? this.getStackVersion().equals(entity.getStackVersion()) : entity.getStackVersion() == null) &&
                (this.getManufacturerName() != null ? this.getManufacturerName().equals(entity.getManufacturerName()) : entity.getManufacturerName() == null) &&
                (this.getModelId() != null ? this.getModelId().equals(entity.getModelId()) : entity.getModelId() == null) &&
                (this.getRssi() != null ? this.getRssi().equals(entity.getRssi()) : entity.getRssi() == null) &&
                (this.getMac() != null ? this.getMac().equals(entity.getMac()) : entity.getMac() == null) &&
                (this.getEp() != null ? this.getEp().equals(entity.getEp()) : entity.getEp() == null) &&
                (this.getZoneId() != null ? this.getZoneId().equals(entity.getZoneId()) : entity.getZoneId() == null) &&
                (this.getPrimaryAreaId() != null ? this.getPrimaryAreaId().equals(entity.getPrimaryAreaId()) : entity.getPrimaryAreaId() == null) &&
                (this.getPrimaryAreaName() != null ? this.getPrimaryAreaName().equals(entity.getPrimaryAreaName()) : entity.getPrimaryAreaName() == null) &&
                (this.getSecondaryAreaId() != null ? this.getSecondaryAreaId().equals(entity.getSecondaryAreaId()) : entity.getSecondaryAreaId() == null) &&
                (this.getSecondaryAreaName() != null ? this.getSecondaryAreaName().equals(entity.getSecondaryAreaName()) : entity.getSecondaryAreaName() == null) &&
                (this.getCreateDate() != null ? this.getCreateDate().equals(entity.getCreateDate()) : entity.getCreateDate() == null) &&
                this.getHostId().equals(entity.getHostId()) &&
                (this.getContent() != null ? this.getContent().equals(entity.getContent()) : entity.getContent() == null);
    }

    @Override
    public int hashCode() {
        // The hash covers entityId, deviceId and hostId, each also compared in equals, so equal devices
        // hash alike. Example: entityId 1, deviceId hash 10 and hostId hash 20 give (1·31+10)·31+20 =
        // 1291.
        int result = getEntityId();
        result = 31 * result + getDeviceId().hashCode();
        result = 31 * result + getHostId().hashCode();

        return result;
    }

    public String getDateCode() {
        return dateCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setDeviceImg(String deviceImg) {
        this.deviceImg = deviceImg;
    }

    public String getDeviceImg() {
        return deviceImg;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setEp(String ep) {
        this.ep = ep;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public String getModelId() {
        return modelId;
    }

    public void setPrimaryAreaId(String primaryAreaId) {
        this.primaryAreaId = primaryAreaId;
    }

    public void setPrimaryAreaName(String primaryAreaName) {
        this.primaryAreaName = primaryAreaName;
    }

    public String getPrimaryAreaId() {
        return primaryAreaId;
    }

    public void setSecondaryAreaId(String secondaryAreaId) {
        this.secondaryAreaId = secondaryAreaId;
    }

    public void setSecondaryAreaName(String secondaryAreaName) {
        this.secondaryAreaName = secondaryAreaName;
    }

    // The RSSI as a number, 0 when it is not one.
    public int getRssiNumber() {
        try {
            // Integer.parseInt accepts only an optional sign followed by decimal digits. "-67"
            // gives -67. A null, "-67dBm" or a number beyond the int range all throw
            // NumberFormatException and come back as 0, which cannot be told apart from a stored
            // "0".
            return Integer.parseInt(rssi);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getSecondaryAreaId() {
        return secondaryAreaId;
    }

    public String getSecondaryAreaName() {
        return secondaryAreaName;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setDateCode(String dateCode) {
        this.dateCode = dateCode;
    }

    @NonNull
    @Override
    public String getText() {
        // This never returns null, as the NonNull contract requires. An unset name becomes an
        // empty string.
        return deviceName != null ? deviceName : "";
    }
}
