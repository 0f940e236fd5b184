/*
 * Response envelope pairing an error code string with a config list of
 * InfraredForwarderCode.Recv.Code entries, both mapped by Gson from their field names. config
 * stays null when its key is absent.
 */
package com.alnonix.lmiotappv4.bean.h5;

import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderCode;

import java.util.List;

public class H5InfraredForwarderCode {
    private List<InfraredForwarderCode.Recv.Code> config;
    private String errorCode;

    public List<InfraredForwarderCode.Recv.Code> getConfig() {
        return config;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setConfig(List<InfraredForwarderCode.Recv.Code> config) {
        this.config = config;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
