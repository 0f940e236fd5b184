package install

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File

/**
 * Asks to let the app install packages (for the update package [file]): the system's setting of
 * the app, when it isn't allowed yet. [onGranted] or [onDenied] runs with the outcome.
 */
class BaseInstallRequest(private val activity: ComponentActivity) {

    var file: File? = null
    var onGranted: () -> Unit = {}
    var onDenied: () -> Unit = {}

    private fun allowed() = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.packageManager.canRequestPackageInstalls()

    fun start() {
        if (allowed()) return onGranted()
        activity.activityResultRegistry.register("install", ActivityResultContracts.StartActivityForResult()) {
            if (allowed()) onGranted() else onDenied()
        }.launch(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName)))
    }
}
