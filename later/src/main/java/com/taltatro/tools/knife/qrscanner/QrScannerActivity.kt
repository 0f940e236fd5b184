/*
 * Shows a camera preview and hands a scanned QR value back to the caller. On creation it starts
 * the camera at once if CAMERA permission is held. Otherwise it asks for permission and starts the
 * camera from the permission callback; a refusal shows a toast and closes the screen. The
 * QrCameraX callback puts the content under RESULT_CONTENT, sets RESULT_OK and finishes.
 */
package com.taltatro.tools.knife.qrscanner

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alnonix.lmiotappv4.R

class QrScannerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qrscanner_activity_layout)
        if (cameraPermissions.all {
                ContextCompat.checkSelfPermission(this, it) == PERMISSION_GRANTED
            }) {
            startCamera()
        } else {
            // request code 10 identifies the camera permission request
            ActivityCompat.requestPermissions(
                this,
                cameraPermissions,
                10
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for request code 10 are handled here.
        if (requestCode != 10) return
        // Permission state is read again instead of from grantResults, which can be empty if the
        // request was interrupted.
        if (cameraPermissions.all {
                ContextCompat.checkSelfPermission(
                    this,
                    it
                ) == PERMISSION_GRANTED
            }) {
            startCamera()
        } else {
            Toast.makeText(
                this,
                "相关权限未授权",
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }


    fun startCamera() {
        // These lookups need the layout set in onCreate. The declared types are non-null, so a
        // missing id fails at this point.
        val previewLayout: PreviewView = findViewById(R.id.preview_view)
        val resultLayout: FrameLayout = findViewById(R.id.result_view)
        val cameraX = QrCameraX(this) { qr ->
            val intent = Intent().apply { putExtra("RESULT_CONTENT", qr) }
            setResult(RESULT_OK, intent)
            finish()
        }
        cameraX.previewView = previewLayout
        cameraX.container = resultLayout
        cameraX.bindCamera()
    }

    companion object {
        @JvmField
        val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    }
}
