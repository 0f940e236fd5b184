package core

/** The state of the connection to the MQTT server. */
enum class ConnectionState {
    INIT, CONNECTING, CONNECTED, FAILURE, LOST
}
