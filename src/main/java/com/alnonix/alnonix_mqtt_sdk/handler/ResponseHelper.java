/*
 * Wraps one MqttMsgHandler so that subclasses reach its checks, payload extraction, shared Gson
 * and success and failure notifications through short names. Each method forwards its arguments
 * unchanged and returns the handler's answer.
 */
package com.alnonix.alnonix_mqtt_sdk.handler;

import com.google.gson.Gson;

/**
 * 响应处理助手类
 * 包装 MqttMsgHandler 的访问方法，供子类调用
 */
class ResponseHelper {
    /**
     * Set once in the constructor and dereferenced by every method, so a null handler fails with
     * an exception on first use.
     */
    private MqttMsgHandler session;

    ResponseHelper(MqttMsgHandler handler) {
        this.session = handler;
    }

    String decodePayload(String payload) {
        return session.extractFirstData(payload);
    }

    String encodePayload(String payload) {
        return session.parseOpcmd(payload);
    }

    String signPayload(String payload) {
        return session.parseOpcode(payload);
    }

    boolean isValidTopic(String topic) {
        return session.isEmpty(topic);
    }

    boolean isSessionValid(String topic) {
        // Every dispatcher handler branches on this result before doing anything else.
        return session.isZeroCode(topic);
    }

    String decryptPayload(String payload, String field) {
        return session.extractField(payload, field);
    }

    boolean checkSignature(String topic, String expected) {
        return session.isEqual(topic, expected);
    }

    Gson getGson() {
        return session.getGson2();
    }

    void sendError(int target, String topic) {
        session.notifyFailure(target, topic);
    }

    <T> void sendResult(int target, T result, String topic) {
        session.notifySuccess(target, result, topic);
    }

    boolean hasPending(int target, String data) {
        // ResponseDispatcher treats a true return as a signal to stop handling the response
        // without sending a result.
        return session.failIfEmpty(target, data);
    }
}
