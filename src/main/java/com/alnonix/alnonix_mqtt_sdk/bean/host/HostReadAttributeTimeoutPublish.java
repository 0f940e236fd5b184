/*
 * Write side of the attribute-timeout setting: it uses the same opCmd 01013, type and subtype as
 * the read request, but opCode x, with the values carried in the body.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class HostReadAttributeTimeoutPublish extends DataPublish {
    private boolean flag;
    private int cnt;

    /**
     * The body keys flag and cnt match the read reply's fields, so values read there can be passed
     * back unchanged. Cnt is not range-checked, so 0 or a negative value is sent as given.
     */
    public HostReadAttributeTimeoutPublish(String userId, String hostId, boolean flag, int cnt) {
        setUserId(userId);
        setHostId(hostId);
        setOpCmd("01013");
        setOpCode("x");
        setType("app");
        setSubtype("alnonix-zigbee");
        this.flag = flag;
        this.cnt = cnt;
    }

    public int getCnt() {
        return cnt;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
