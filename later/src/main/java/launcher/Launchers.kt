package launcher

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat

/** Picks a picture of the given MIME type through the launcher it wraps. */
class PickImageLauncher(private val launcher: ActivityResultLauncher<String>) {
    fun launch(type: String) = launcher.launch(type)
}

/** Asks for one permission; a permission the user refused before gets [onShowRequestRationale] first. */
class PermissionLauncher(
    private val activity: ComponentActivity,
    private val launcher: ActivityResultLauncher<String>,
    private val onShowRequestRationale: () -> Unit
) {
    fun launch(permission: String) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) onShowRequestRationale()
        launcher.launch(permission)
    }
}

/** Registers the request of a permission (before the screen starts): [onGranted] or [onDenied] follow the answer. */
fun ComponentActivity.requestPermissionLauncher(
    onGranted: () -> Unit,
    onDenied: () -> Unit,
    onShowRequestRationale: () -> Unit
) = PermissionLauncher(
    this,
    registerForActivityResult(ActivityResultContracts.RequestPermission()) { if (it) onGranted() else onDenied() },
    onShowRequestRationale
)
