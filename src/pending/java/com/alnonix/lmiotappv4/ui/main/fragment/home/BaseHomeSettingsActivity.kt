package com.alnonix.lmiotappv4.ui.main.fragment.home

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.activity.viewModels
import b.d_2
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.alnonix.lmiotappv4.extensions.getExternalFilesDir
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.lmiotappv4.ui.main.fragment.home.vm.HomeSettingsViewModel
import contract.PickImageContract
import java.io.File

abstract class BaseHomeSettingsActivity : Hilt_BaseHomeSettingsActivity() {

    protected val viewModel: HomeSettingsViewModel by viewModels()

    lateinit var mHost: Host

    // Local copy of the host's background image
    protected val backgroundFile: File by lazy {
        // Resolved on first access, so mHost must be assigned before then or the lateinit read
        // throws. The file name is the host id.
        File(
            getExternalFilesDir(this@BaseHomeSettingsActivity),
            "/host_bg/${mHost.id}.jpg"
        )
    }

    protected var background: Bitmap? = null

    abstract fun applyBackground(bitmap: Bitmap)

    /**
     * Registered as a property initializer, so it is in place before the activity starts, as
     * registerForActivityResult requires. A null result, such as a cancelled pick, is ignored.
     */
    protected val galleryLauncher =
        registerForActivityResult(PickImageContract()) { result ->
            result?.let {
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
                            // Stored before applyBackground runs, so background already holds the
                            // new image inside the hook.
                            background = resource
                            applyBackground(resource)
                        }
                    })
            }
        }

    protected val cameraLauncher =
        registerForActivityResult(d_2()) {
        }

}
