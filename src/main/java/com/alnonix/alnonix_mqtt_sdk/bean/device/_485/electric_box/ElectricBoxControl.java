package com.alnonix.alnonix_mqtt_sdk.bean.device._485.electric_box;

import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Publish;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Recv;

public class ElectricBoxControl {
    public static class Publish extends _485Publish {
        /**
         * Unlike the air controller, the device type comes from the caller while the device
         * subtype is fixed at "09". It is sent with opcode "x" and subtype "alnonix-zigbee". seq
         * stays unset.
         */
        public Publish(String userId,
                        String hostId,
                        String commMode,
                        String deviceId,
                        String deviceType,
                        String subCmd,
                        String value) {
            setCommMode(commMode);
            setDeviceId(deviceId);
            setDeviceSubtype("09");
            setDeviceType(deviceType);
            setSubCmd(subCmd);
            setValue(value);
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10000");
            setOpCode("x");
            setSubtype("alnonix-zigbee");
            setType("app");
        }
    }

    public static class Recv extends _485Recv<String> {
    }
}
