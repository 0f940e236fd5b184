/*
 * Adapts the SDK's connection-state listener to six functions given at construction, passing each
 * report unchanged to its own function, so a caller can build one from lambdas.
 */
package repository

import com.taltatro.mqtt.sdk.callback.OnMqttStateChangedListener

/** What a connection to an MQTT server reports, one function each. */
class MqttCallback(
    private val init: (serverIp: String, serverMark: String) -> Unit,
    private val connecting: (serverIp: String) -> Unit,
    private val connected: (serverIp: String) -> Unit,
    private val failure: (serverIp: String, exception: Throwable) -> Unit,
    private val lost: (serverIp: String, exception: Throwable) -> Unit,
    private val lostInitiative: () -> Unit
) : OnMqttStateChangedListener {

    override fun onInit(serverIp: String, serverMark: String) = init(serverIp, serverMark)

    override fun onConnecting(serverIp: String) = connecting(serverIp)

    override fun onConnected(serverIp: String) = connected(serverIp)

    /**
     * When no exception is reported, failure gets an IllegalStateException whose message is the
     * server address, because its parameter can't be null.
     */
    override fun onConnectFailure(serverIp: String, exception: Throwable?) =
        failure(serverIp, exception ?: IllegalStateException(serverIp))

    /**
     * The same substitution as for failures, so lost always receives a non-null Throwable.
     */
    override fun onConnectLost(serverIp: String, exception: Throwable?) =
        lost(serverIp, exception ?: IllegalStateException(serverIp))

    override fun onConnectLostInitiative() = lostInitiative()
}
