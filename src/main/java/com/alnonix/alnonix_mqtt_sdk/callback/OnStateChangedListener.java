package com.alnonix.alnonix_mqtt_sdk.callback;

/**
 * 消息状态回调
 */

public interface OnStateChangedListener {

    /**
     * 消息状态变更
     *
     * @param hostId    主机ID
     * @param requestId 设备ID
     * @param state     消息状态，0：成功，-1：失败
     * @param code      失败产生异常时该值默认为-1，成功时该值为服务器中约定结果
     * @param exception 失败产生异常，主要产生原因：超时
     */
    void onStateChanged(String hostId, String requestId, int state, int code, Throwable exception);
}
