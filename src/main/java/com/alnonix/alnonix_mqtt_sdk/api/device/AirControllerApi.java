/*
 * Sends air-controller commands and state queries to the host. Each method builds a typed publish
 * bean from the stored user and host ids and the caller's device fields, stamps the caller's seq
 * on it, and publishes it through publishToHost with the shared MqttActionListener instance. It
 * then passes the callback to addCallback under a fixed code: 610 for control and 611 for state.
 */
package com.alnonix.alnonix_mqtt_sdk.api.device;

import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.api.IApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Publish;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.air_controller.AirControllerControl;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.air_controller.AirControllerState;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

public class AirControllerApi extends IApi {
    public AirControllerApi(String userId, String hostId, String ex) {
        super(userId, hostId, ex);
    }


    /**
     * deviceType, opCode and opValue go into the publish bean unchanged, with no check here, so
     * null or empty values reach the bean as given.
     */
    public void control(String deviceId, String deviceType, String opCode, String opValue, String seq,
                        IBaseCallback<AirControllerControl.Recv> cb) {
        _485Publish publish = new AirControllerControl.Publish(mUserId, mHostId, deviceId, deviceType, opCode, opValue);
        publish.setSeq(seq);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(610, cb);
    }

    public void getState(String deviceId, String deviceType, String seq,
                                        IBaseCallback<AirControllerState.Recv> cb) {
        _485Publish publish = new AirControllerState.Publish(mUserId, mHostId, deviceId, deviceType);
        publish.setSeq(seq);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(611, cb);
    }
}
