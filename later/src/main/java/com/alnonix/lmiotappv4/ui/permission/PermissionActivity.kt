/*
 * Runs one permission request chosen by the integer "flag" extra and then closes. A flag of 0
 * closes at once, 1 asks for notification permission, and 2 asks for permission to install the APK
 * named by the "apkPath" extra. Each request is built by a factory on PermissionOptions from the
 * source of PermissionsDispatchX.from(this), given callbacks, and then started. The grant and
 * denial callbacks both finish the activity, so the screen lives only as long as the request does.
 */
package com.alnonix.lmiotappv4.ui.permission

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alnonix.lmiotappv4.R
import install.BaseInstallRequest
import notification.BaseNotificationRequest
import permission.PermissionOptions
import permission.PermissionsDispatchX
import toast.showToast
import java.io.File

class PermissionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to DEFAULT_FLAG, 0, which closes right away; values other
        // than 0, 1 and 2 match no branch and leave the activity running.
        val flag = intent.getIntExtra("flag", DEFAULT_FLAG)
        when (flag) {
            0 -> finish()
            1 -> {
                // The callbacks must be set before start(), because start() may report its outcome
                // through them.
                val options = PermissionsDispatchX.from(this)
                val notificationsPermission = PermissionOptions.notificationRequestFactory
                    .create(options.source) as BaseNotificationRequest
                notificationsPermission.onDenied = { finish() }
                notificationsPermission.onGranted = { finish() }
                notificationsPermission.start()
            }
            2 -> {
                // Asks for the permission to install the APK passed in "apkPath"
                val filePath = intent.getStringExtra("apkPath")
                when {
                    // Without a path there is no file to install, so the user is told the
                    // operation failed and nothing is requested.
                    filePath == null -> {
                        showToast(R.string.operation_failure)
                        finish()
                    }
                    else -> {
                        val options = PermissionsDispatchX.from(this)
                        val installPackagesPermission = PermissionOptions.installRequestFactory
                            .create(options.source) as BaseInstallRequest
                        installPackagesPermission.file = File(filePath)
                        installPackagesPermission.onDenied = { finish() }
                        installPackagesPermission.onGranted = { finish() }
                        installPackagesPermission.start()
                    }
                }
            }
        }
    }

    companion object {
        private const val DEFAULT_FLAG = 0
    }
}
