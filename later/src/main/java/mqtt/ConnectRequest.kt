package mqtt

import com.alnonix.alnonix_mqtt_sdk.bean.mqtt.ConnectOption
import com.taltatro.mqtt.sdk.IMqttService

/** A connection to the MQTT server the option names ("host:port"). */
class ConnectRequest(option: ConnectOption) : IMqttService(option)
