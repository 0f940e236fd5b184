/*
 * Holds one Wi-Fi device record that Gson converts to and from JSON. The @SerializedName keys set
 * the wire names, so a Java field name can differ from its key: deviceId travels as device_code
 * and deviceName as device_nice_name. Lists of this type form the config payload of the request
 * built by WifiDeviceAdd.Publish and of the reply read into WifiDeviceList.Recv. Every field is a
 * plain String with its own getter and setter, and nothing is validated or derived.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;

public class WifiDevice {

    @SerializedName("account_type_code")
    private String accountTypeCode;

    @SerializedName("device_code")
    private String deviceId;

    /**
     * These fields start as "", so an object made with the constructor serializes them as empty
     * strings. accountTypeCode, deviceId, deviceName, deviceType and hostId have no such default.
     * When Gson builds an instance from JSON, it by default has no no-argument constructor to call
     * here. In that case these initializers are skipped, and any key missing from the JSON leaves
     * its field null.
     */
    @SerializedName("device_ip")
    private String deviceIp = "";

    @SerializedName("device_port")
    private String devicePort = "";

    @SerializedName("device_mac")
    private String deviceMac = "";

    @SerializedName("device_nice_name")
    private String deviceName;

    @SerializedName("device_state")
    private String deviceState = "";

    @SerializedName("device_pwd")
    private String devicePwd = "";

    @SerializedName("device_type")
    private String deviceType;

    @SerializedName("device_user")
    private String deviceUser = "";

    @SerializedName("host_id")
    private String hostId;

    @SerializedName("wifi_name")
    private String wifiName = "";

    @SerializedName("wifi_user")
    private String wifiUser = "";

    @SerializedName("wifi_pwd")
    private String wifiPwd = "";

    /**
     * Sets the five identifying fields and leaves accountTypeCode null. Passing deviceUser
     * replaces its "" default, so a null argument makes device_user null. A default Gson then
     * omits that key when serializing.
     */
    public WifiDevice(
            String deviceUser,
            String hostId,
            String deviceId,
            String deviceName,
            String deviceType
    ) {
        this.deviceUser = deviceUser;
        this.hostId = hostId;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
    }

    public String getAccountTypeCode() {
        return accountTypeCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDevicePort() {
        return devicePort;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceUser() {
        return deviceUser;
    }

    public String getHostId() {
        return hostId;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public String getWifiUser() {
        return wifiUser;
    }

    public void setAccountTypeCode(String accountTypeCode) {
        this.accountTypeCode = accountTypeCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDevicePort(String devicePort) {
        this.devicePort = devicePort;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceUser(String deviceUser) {
        this.deviceUser = deviceUser;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    public void setWifiUser(String wifiUser) {
        this.wifiUser = wifiUser;
    }
}
