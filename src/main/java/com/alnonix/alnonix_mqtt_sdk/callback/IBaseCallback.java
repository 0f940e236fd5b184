package com.alnonix.alnonix_mqtt_sdk.callback;

/**
 * MQTT相关操作回调
 */

public interface IBaseCallback<T> {

    /**
     * 请求失败
     *
     * @param code    error code.
     * @param message error message.
     */
    void onFailure(int code, String message);

    /**
     * 请求成功
     *
     * @param data    data.
     * @param code    success code.
     * @param message success message.
     */
    void onSuccess(T data, int code, String message);
}
