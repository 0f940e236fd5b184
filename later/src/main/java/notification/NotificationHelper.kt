package notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/** The app's notifications (host update, device OTA, alarms), each on its channel, made on first use. */
object NotificationHelper {

    private const val CHANNEL_ID_DEFAULT = "CHANNEL_ID_DEFAULT"

    fun getNotificationManager(context: Context): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** [notifyManually]: the notification stays until the user clears it. */
    fun createNotification(
        context: Context,
        title: String,
        text: String,
        channelId: String = CHANNEL_ID_DEFAULT,
        notifyManually: Boolean = false
    ): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager(context).createNotificationChannel(
                NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(!notifyManually)
            .build()
    }

    /** Posts a notification; one per title, a newer one replacing the last. */
    fun show(context: Context, title: String, text: String, channelId: String, notifyManually: Boolean = false) {
        getNotificationManager(context).notify(title.hashCode(), createNotification(context, title, text, channelId, notifyManually))
    }
}
