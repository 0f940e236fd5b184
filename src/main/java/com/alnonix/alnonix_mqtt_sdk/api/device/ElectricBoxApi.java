/*
 * Sends control and status requests for a smart distribution box as 485 messages to the host with
 * topic code "1010", each carrying a caller-supplied seq. control sends state under the fixed item
 * "onoff", and its replies come back under 621; getState replies come back under 620.
 */
package com.alnonix.alnonix_mqtt_sdk.api.device;

import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.api.IApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Publish;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.electric_box.ElectricBoxControl;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.electric_box.ElectricBoxState;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

/**
 * 智能配电箱
 */
public class ElectricBoxApi extends IApi {

    public ElectricBoxApi(String userID, String hostID, String key) {
        super(userID, hostID, key);
    }

    /**
     * 智能配电箱控制
     *
     * @param deviceType    设备型号
     * @param deviceName    设备名称
     * @param deviceSubType 设备子型号
     * @param state         控制状态
     * @param seq           序列号
     * @param calBack       回调
     */
    public void control(String deviceType, String deviceName, String deviceSubType, String state, String seq, IBaseCallback<ElectricBoxControl.Recv> calBack) {
        _485Publish publish = new ElectricBoxControl.Publish(mUserId, mHostId, deviceType, deviceName, deviceSubType, "onoff", state);
        // seq is set after construction, so the caller's value is the one sent.
        publish.setSeq(seq);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(621, calBack);
    }

    /**
     * 查询设备状态
     */
    public void getState(String deviceType, String deviceName, String deviceSubType, String seq, IBaseCallback<ElectricBoxState.Recv> calBack) {
        // Built like control but without an item or state; the state query asks for the device's
        // current status.
        _485Publish publish = new ElectricBoxState.Publish(mUserId, mHostId, deviceType, deviceName, deviceSubType);
        publish.setSeq(seq);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(620, calBack);
    }

}
