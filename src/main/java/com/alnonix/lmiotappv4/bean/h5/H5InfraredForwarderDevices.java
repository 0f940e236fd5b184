/*
 * Same envelope shape as H5InfraredForwarderCode, but config holds InfraredDevice entries.
 * errorCode is stored as a raw string and is not interpreted here.
 */
package com.alnonix.lmiotappv4.bean.h5;

import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredDevice;

import java.util.List;

public class H5InfraredForwarderDevices {
    private List<InfraredDevice> config;
    private String errorCode;

    public List<InfraredDevice> getConfig() {
        return config;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setConfig(List<InfraredDevice> config) {
        this.config = config;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
