/*
 * Gson model of a device-add message: a redirect type string plus a list of device type and zone
 * pairs read from details_device_type. Each DetailsDeviceType holds the device_type and zone_id
 * strings, the same pair of values that DeviceAddTypes carries.
 */
package com.alnonix.lmiotappv4.bean.h5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class H5DeviceAddMsg {
    @SerializedName("details_device_type")
    private List<DetailsDeviceType> detailsDeviceType;
    @SerializedName("redirect_type")
    private String redirectType;

    public List<DetailsDeviceType> getDetailsDeviceType() {
        return detailsDeviceType;
    }

    public String getRedirectType() {
        return redirectType;
    }

    public void setDetailsDeviceType(List<DetailsDeviceType> detailsDeviceType) {
        this.detailsDeviceType = detailsDeviceType;
    }

    public void setRedirectType(String redirectType) {
        this.redirectType = redirectType;
    }

    /**
     * One entry per requested type. Nothing here rejects duplicate, empty or null entries.
     */
    public static class DetailsDeviceType {
        @SerializedName("device_type")
        private String deviceType;
        @SerializedName("zone_id")
        private String zoneId;

        public String getDeviceType() {
            return deviceType;
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }
    }
}
