package com.alnonix.lmiotappv4.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.alnonix.lmiotappv4.util.PinyinUtils;

/**
 * As a PinyinUtils.TextSource, a device supplies its subtitle as its text.
 */
@Entity(tableName = "device", indices = {@Index(value = "deviceId", unique = true)})
public class DeviceDetail implements PinyinUtils.TextSource {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "entityId")
    private int category;
    @ColumnInfo(name = "deviceId")
    private String title;
    @ColumnInfo(name = "deviceName")
    private String subtitle;
    @ColumnInfo(name = "deviceType")
    private String iconUrl;
    @ColumnInfo(name = "deviceImg")
    private String imageUrl;
    @ColumnInfo(name = "status")
    private String ip;
    @ColumnInfo(name = "online")
    private String mac;
    @ColumnInfo(name = "onNet")
    private String model;
    @ColumnInfo(name = "communicationMode")
    private String vendor;
    @ColumnInfo(name = "hardwareVersion")
    private String firmware;
    @ColumnInfo(name = "softwareVersion")
    private String hostName;
    @ColumnInfo(name = "stackVersion")
    private String serial;
    @ColumnInfo(name = "manufacturerName")
    private String address;
    @ColumnInfo(name = "modelId")
    private String port;
    @ColumnInfo(name = "rssi")
    private String orderText;
    @ColumnInfo(name = "mac")
    private String protocol;
    @ColumnInfo(name = "ep")
    private String token;
    @ColumnInfo(name = "zoneId")
    private String status;
    @ColumnInfo(name = "primaryAreaId")
    private String state;
    @ColumnInfo(name = "primaryAreaName")
    private String region;
    @ColumnInfo(name = "secondaryAreaId")
    private String timezone;
    @ColumnInfo(name = "secondaryAreaName")
    private String signature;
    @ColumnInfo(name = "createDate")
    private String owner;
    @ColumnInfo(name = "dateCode")
    private String location;
    @ColumnInfo(name = "hostId")
    private String uuid;
    @ColumnInfo(name = "content")
    private String description;

    public String getIp() {
        return ip;
    }

    public String getStatus() {
        return status;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getVendor() {
        return vendor;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Title must not be null, because equals and hashCode call it directly. The annotation is a
     * lint hint and does not check anything at run time.
     */
    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getCategory() {
        return category;
    }

    public String getToken() {
        return token;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public String getMac() {
        return mac;
    }

    public void setOrderText(String orderText) {
        this.orderText = orderText;
    }

    public String getRegion() {
        return region;
    }

    public String getOrderText() {
        return orderText;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getHostName() {
        return hostName;
    }

    public String getSerial() {
        return serial;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DeviceDetail)) return false;
        DeviceDetail entity = (DeviceDetail) obj;
        // Category is checked first, so devices of different categories are unequal without
        // touching any string. Title, subtitle and uuid are compared without null checks and must
        // be set on the receiver. Location is not part of equality.
        if (this.getCategory() != entity.getCategory()) return false;
        return  this.getTitle().equals(entity.getTitle()) &&
                this.getSubtitle().equals(entity.getSubtitle()) &&
                (this.getIconUrl() != null ? this.getIconUrl().equals(entity.getIconUrl()) : entity.getIconUrl() == null) &&
                (this.getImageUrl() != null ? this.getImageUrl().equals(entity.getImageUrl()) : entity.getImageUrl() == null) &&
                (this.getIp() != null ? this.getIp().equals(entity.getIp()) : entity.getIp() == null) &&
                (this.getMac() != null ? this.getMac().equals(entity.getMac()) : entity.getMac() == null) &&
                (this.getModel() != null ? this.getModel().equals(entity.getModel()) : entity.getModel() == null) &&
                (this.getVendor() != null ? this.getVendor().equals(entity.getVendor()) : entity.getVendor() == null) &&
                (this.getFirmware() != null ? this.getFirmware().equals(entity.getFirmware()) : entity.getFirmware() == null) &&
                (this.getHostName() != null ? this.getHostName().equals(entity.getHostName()) : entity.getHostName() == null) &&
                (this.getSerial() != null ? this.getSerial().equals(entity.getSerial()) : entity.getSerial() == null) &&
                (this.getAddress() != null ? this.getAddress().equals(entity.getAddress()) : entity.getAddress() == null) &&
                (this.getPort() != null ? this.getPort().equals(entity.getPort()) : entity.getPort() == null) &&
                (this.getOrderText() != null ? this.getOrderText().equals(entity.getOrderText()) : entity.getOrderText() == null) &&
                (this.getProtocol() != null ? this.getProtocol().equals(entity.getProtocol()) : entity.getProtocol() == null) &&
                (this.getToken() != null ? this.getToken().equals(entity.getToken()) : entity.getToken() == null) &&
                (this.getStatus() != null ? this.getStatus().equals(entity.getStatus()) : entity.getStatus() == null) &&
                (this.getState() != null ? this.getState().equals(entity.getState()) : entity.getState() == null) &&
                (this.getRegion() != null ? this.getRegion().equals(entity.getRegion()) : entity.getRegion() == null) &&
                (this.getTimezone() != null ? this.getTimezone().equals(entity.getTimezone()) : entity.getTimezone() == null) &&
                (this.getSignature() != null ? this.getSignature().equals(entity.getSignature()) : entity.getSignature() == null) &&
                (this.getOwner() != null ? this.getOwner().equals(entity.getOwner()) : entity.getOwner() == null) &&
                this.getUuid().equals(entity.getUuid()) &&
                (this.getDescription() != null ? this.getDescription().equals(entity.getDescription()) : entity.getDescription() == null);
    }

    @Override
    public int hashCode() {
        // The hash covers category, title and uuid, each also compared in equals, so equal devices
        // hash alike. Example: category 1, title hash 10 and uuid hash 20 give (1·31+10)·31+20 =
        // 1291.
        int result = getCategory();
        result = 31 * result + getTitle().hashCode();
        result = 31 * result + getUuid().hashCode();

        return result;
    }

    public String getLocation() {
        return location;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getPort() {
        return port;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getState() {
        return state;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    // The order text as a number, 0 when it is not one.
    public int getOrderNumber() {
        // parseInt also throws NumberFormatException for null and for values outside the int
        // range. So "12" gives 12 and "-5" gives -5, while null, "abc", " 12" or "3000000000" give
        // 0.
        try {
            return Integer.parseInt(orderText);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getTimezone() {
        return timezone;
    }

    public String getSignature() {
        return signature;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @NonNull
    @Override
    public String getText() {
        // This never returns null, as the NonNull contract requires. An unset subtitle becomes an
        // empty string.
        return subtitle != null ? subtitle : "";
    }
}
