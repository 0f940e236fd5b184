/*
 * Checks whether the app may post notifications and asks if it may not, sending the outcome to
 * onGranted or onDenied. Both callbacks must be set before start is called, because the
 * already-enabled case calls onGranted at once.
 */
package notification

import android.Manifest
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat

/**
 * Asks for notifications: the runtime permission from Android 13 on, else the system's
 * notification settings of the app. [onGranted] or [onDenied] runs with the outcome.
 */
class BaseNotificationRequest(private val activity: ComponentActivity) {

    var onGranted: () -> Unit = {}
    var onDenied: () -> Unit = {}

    private fun enabled() = NotificationManagerCompat.from(activity).areNotificationsEnabled()

    private fun answer(granted: Boolean) = if (granted) onGranted() else onDenied()

    fun start() {
        val registry = activity.activityResultRegistry
        when {
            enabled() -> onGranted()
            // Both branches register under the key "notifications" with no lifecycle owner, so
            // start can be called after the activity has started.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                registry.register("notifications", ActivityResultContracts.RequestPermission()) { answer(it) }
                    .launch(Manifest.permission.POST_NOTIFICATIONS)
            else ->
                registry.register("notifications", ActivityResultContracts.StartActivityForResult()) { answer(enabled()) }
                    .launch(
                        android.content.Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.packageName)
                    )
        }
    }
}
