/*
 * Carries a single lock id, fixed once in the constructor.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class DeviceJDLockRemove {
    public final String jdLockId;

    public DeviceJDLockRemove(String jdLockId) {
        this.jdLockId = jdLockId;
    }
}
