package com.taltatro.device.ble.jdlock;

/**
 * The outcome of one BleJDLockApi command; tag is the command's CB_BLE_* mark.
 */
public interface IBleJdLockCallback {

    /** error: one of BleJDLockApi's ERROR_* codes. */
    void onFailure(int tag, int error);

    /** status: 0. A password sync calls it once per password. */
    void onSuccess(JDLockBleRecv recv, int tag, int status);
}
