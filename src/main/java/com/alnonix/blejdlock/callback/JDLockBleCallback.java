package com.alnonix.blejdlock.callback;

import com.alnonix.blejdlock.bean.JDLockBleRecv;

/**
 * Receives replies and link state changes; every reply carries its cmdType.
 */
public interface JDLockBleCallback {

    /**
     * 返回数据
     * @param recv 回复的数据实体
     * @param error 0 成功 或则 错误码
     */
    void onDataReceived(JDLockBleRecv recv,int error,int cmdType);

    /**
     * 连接状态变化
     * @param stateOld 老的状态
     * @param stateNew 新的状态
     */
    void onStateChanged(int stateOld, int stateNew);

}
