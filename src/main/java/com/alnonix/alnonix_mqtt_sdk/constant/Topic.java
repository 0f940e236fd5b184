/*
 * Defines the server topic string and a WLM topic derived by appending a suffix.
 */
package com.alnonix.alnonix_mqtt_sdk.constant;

public class Topic {

    /**
     * 服务器主题
     */
    public static final String CLOUD = "Server001";

    /**
     * 服务器WLM主题
     */
    public static final String CLOUD_WLM = CLOUD + "_WLM";

}
