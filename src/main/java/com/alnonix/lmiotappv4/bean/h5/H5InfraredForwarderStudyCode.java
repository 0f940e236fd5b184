/*
 * Envelope of an error code and a config list of InfraredForwarderLearnedKeys.Recv.Key entries. It
 * is the learned-key counterpart to H5InfraredForwarderCode, and Gson maps both fields by their
 * own names.
 */
package com.alnonix.lmiotappv4.bean.h5;

import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys;

import java.util.List;

public class H5InfraredForwarderStudyCode {
    private List<InfraredForwarderLearnedKeys.Recv.Key> config;
    private String errorCode;

    public List<InfraredForwarderLearnedKeys.Recv.Key> getConfig() {
        return config;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setConfig(List<InfraredForwarderLearnedKeys.Recv.Key> config) {
        this.config = config;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
