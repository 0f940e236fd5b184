package push

import alarm.handleWaitUnlock
import android.content.Context
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.alnonix.lmiotappv4.push.bean.HostMessage
import com.taltatro.mqtt.sdk.DeviceTypeUtils
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import notification.NotificationHelper

/**
 * What a host's push message (JPush, PushMessageReceiver) does: a device or scene removed at the
 * host (oper code "003") leaves the database, a door lock's request to be unlocked opens its
 * screen, an alarm is shown as a notification.
 */
@Singleton
class PushHandler @Inject constructor(private val database: AppDatabase) {

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun handleDeviceMessage(message: HostMessage) {
        val id = message.objId ?: return
        if (message.operCode == "003") scope.launch { database.roomDao().deleteById(id) }
    }

    fun handleSceneMessage(message: HostMessage) {
        val id = message.objId ?: return
        if (message.operCode == "003") scope.launch { database.sceneDao().deleteById(id) }
    }

    suspend fun handleLockMessage(context: Context, deviceId: String) = handleWaitUnlock(context, deviceId)

    /** The alarm's text ([msgConfig]) under the stored device's name, else its type's name. */
    suspend fun handleAlarmMessage(context: Context, deviceId: String, deviceType: String, msgConfig: String) {
        val name = database.roomDao().findById(deviceId)?.deviceName ?: DeviceTypeUtils.getInstant().getDeviceTypeName(deviceType)
        NotificationHelper.show(context, name, msgConfig, "CHANNEL_ID_DEVICE_ALARM", notifyManually = true)
    }
}
