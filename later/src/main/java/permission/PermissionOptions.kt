package permission

import androidx.activity.ComponentActivity
import install.BaseInstallRequest
import notification.BaseNotificationRequest

/** The kinds of permission request a screen can make. */
object PermissionOptions {

    /** Makes a request asked from [source]. */
    fun interface RequestFactory {
        fun create(source: ComponentActivity): Any
    }

    /** Showing notifications. */
    val notificationRequestFactory = RequestFactory { BaseNotificationRequest(it) }

    /** Installing packages (an app update). */
    val installRequestFactory = RequestFactory { BaseInstallRequest(it) }
}
