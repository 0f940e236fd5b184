/*
 * An abstract screen for a host's home settings. When the user picks an image from the gallery,
 * Glide decodes it, keeps the bitmap in background and passes it to the subclass's
 * applyBackground. saveHomeName then writes that bitmap as a JPEG to a file for this host, saves
 * the host with its new home name through the view model, and closes the screen. host must be
 * assigned before backgroundFile is first read. shareHost draws a string as a QR code and shows it
 * in a dialog.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.activity.viewModels
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import toast.showToast
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.alnonix.lmiotappv4.extensions.getExternalFilesDir
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.lmiotappv4.ui.main.fragment.home.vm.HomeSettingsViewModel
import contract.PickImageContract
import java.io.File

@AndroidEntryPoint(BaseActivity::class)
abstract class BaseHomeSettingsActivity : Hilt_BaseHomeSettingsActivity() {

    /**
     * The view model is scoped to this activity, so it lives through configuration changes.
     */
    protected val viewModel: HomeSettingsViewModel by viewModels()

    lateinit var host: Host

    // Local copy of the host's background image
    protected val backgroundFile: File by lazy {
        // Resolved on first access, so host must be assigned before then or the lateinit read
        // throws. The file name is the host id.
        File(
            getExternalFilesDir(),
            "/host_bg/${host.id}.jpg"
        )
    }

    /**
     * Stays null until a gallery load finishes, and saveHomeName writes no file while it is null.
     */
    protected var background: Bitmap? = null

    abstract fun applyBackground(bitmap: Bitmap)

    /**
     * Registered in a field initializer, because AndroidX requires registerForActivityResult to be
     * called before the activity is started.
     */
    protected val galleryLauncher =
        registerForActivityResult(PickImageContract()) { result ->
            result?.let {
                // The image is center-cropped and decoded off the main thread, and the result
                // arrives through the callback below.
                Glide.with(this)
                    .asBitmap()
                    .load(result)
                    .centerCrop()
                    .into(object : CustomTarget<Bitmap>() {

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Kept so that saveHomeName can later write the picked image to disk.
                            background = resource
                            applyBackground(resource)
                        }
                    })
            }
        }

    protected val cameraLauncher =
        registerForActivityResult(StartActivityForResult()) {
        }

    /** Which picker gave the background (1: the gallery). */
    protected var imagePickType = 0

    /** Saves the home name and the picked background (as the file the home page shows), then closes. */
    protected suspend fun saveHomeName(homeName: String) {
        // Reads the field once before changing dispatchers, so the IO block writes the bitmap that
        // was current when the call was made.
        val picked = background
        withContext(Dispatchers.IO) {
            picked?.let { bitmap ->
                backgroundFile.parentFile?.mkdirs()
                // JPEG at quality 90. use closes the stream even if compress throws.
                backgroundFile.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
        }
        // Runs only after the IO block returns, so the file has been written before the host is
        // saved and the screen closes.
        viewModel.saveHost(host.copy(homeName = homeName))
        showToast(R.string.operation_success)
        finish()
    }

    /** Shows [content] (the host's share code) as a QR code in [imageView], in a dialog. */
    protected suspend fun shareHost(content: String, imageView: ImageView) {
        // Encodes the content as a 512×512 module matrix. ZXing throws WriterException if the
        // content cannot be encoded.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 512, 512)
        // Pixels are in row-major order, so x is i % width and y is i / width. For example, i =
        // 1030 at width 512 gives x = 6, y = 2. Set modules become opaque black and all others
        // opaque white.
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
        }
        val qr = Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        // The view and the dialog must be touched on the main thread. The pixel work above stays
        // on the caller's dispatcher.
        withContext(Dispatchers.Main) {
            imageView.setImageBitmap(qr)
            MaterialDialog(this@BaseHomeSettingsActivity).show {
                customView(view = imageView)
                positiveButton(R.string.ok)
            }
        }
    }
}
