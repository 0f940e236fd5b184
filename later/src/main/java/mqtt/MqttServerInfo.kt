package mqtt

import android.content.Context
import android.content.Intent
import com.alnonix.lmiotappv4.data.qr.SwitchMqttServerInfo

/**
 * Keeps this MQTT server for the next connect and starts the app again from its launcher, which
 * connects to it.
 */
suspend fun SwitchMqttServerInfo.saveMqttServerInfo(context: Context) {
    saveInDataStore()
    context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
        context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
