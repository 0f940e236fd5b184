/*
 * Local error codes stored as negative numeric strings; parse them before comparing with int
 * codes.
 */
package com.alnonix.alnonix_mqtt_sdk.constant;

/**
 * 其他类错误code
 */

public class MqttErrorCode {
    public static final String ERROR_CODE_TIMEOUT = "-30001";
    public static final String ERROR_CODE_DATA_EMPTY = "-30002";
    public static final String ERROR_CODE_PARAMETER_EMPTY = "-30003";
}
