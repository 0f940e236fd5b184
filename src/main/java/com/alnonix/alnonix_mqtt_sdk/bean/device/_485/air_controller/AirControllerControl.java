/*
 * Builds a write request for an air controller on the 485 bus and declares the matching reply,
 * whose value is a plain string.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device._485.air_controller;

import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Publish;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Recv;

public class AirControllerControl {
    public static class Publish extends _485Publish {
        public Publish(String userId,
                       String hostId,
                       String commMode,
                       String deviceId,
                       String subCmd,
                       String value) {
            // The caller supplies only the addressing fields, subcmd and value. The device type,
            // opcmd, opcode w, subtype and type are fixed, and the device subtype and config are
            // empty strings.
            setCommMode(commMode);
            setDeviceId(deviceId);
            setDeviceSubtype("");
            setDeviceType("A001_485");
            setSubCmd(subCmd);
            setValue(value);
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10000");
            setOpCode("w");
            setSubtype("zhongh_company");
            setType("app");
        }
    }

    public static class Recv extends _485Recv<String> {
    }
}
