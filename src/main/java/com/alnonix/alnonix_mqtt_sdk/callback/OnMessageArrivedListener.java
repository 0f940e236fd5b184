package com.alnonix.alnonix_mqtt_sdk.callback;

/**
 * Description: Mqtt消息送达id
 */
public interface OnMessageArrivedListener {

    /**
     * 消息返回
     *
     * @param hostId      主机id
     * @param messageId   消息id(MQTT里 messageId)
     * @param messageJson 消息内容
     */
    void onMessageArrived(String hostId, String messageId, String messageJson);
}
