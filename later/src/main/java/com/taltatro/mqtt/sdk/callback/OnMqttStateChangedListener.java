package com.taltatro.mqtt.sdk.callback;

/**
 * The states of one connection (an IMqttService), each with the broker ("host:port") it goes to.
 */
public interface OnMqttStateChangedListener {

    /** The service is set up; serverMark is "CLOUD" for the main (cloud) service, "HOST" for a host's. */
    void onInit(String serverIp, String serverMark);

    void onConnecting(String serverIp);

    /** Connected, and again after each automatic reconnect. */
    void onConnected(String serverIp);

    void onConnectFailure(String serverIp, Throwable exception);

    /** The connection broke; the client reconnects by itself. */
    void onConnectLost(String serverIp, Throwable exception);

    /** The app closed the connection (disconnect...Server). */
    void onConnectLostInitiative();
}
