/*
 * Carries a host id fixed at construction, plus a list of device states that is supplied
 * separately through setStateList.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;

import java.util.List;

public class GetDevicesStateComplete {
    public final String hostId;
    /**
     * Stays null until setStateList runs, so readers must handle a missing list, which is stored
     * as given.
     */
    private List<DeviceState.State> stateList;

    public GetDevicesStateComplete(String hostId) {
        this.hostId = hostId;
    }

    public List<DeviceState.State> getStateList() {
        return stateList;
    }

    public void setStateList(List<DeviceState.State> stateList) {
        this.stateList = stateList;
    }
}
