/*
 * Shows a QR code for downloading the app, fetched for the current OEM code, and lets the toolbar
 * open a test entrance screen. initData reads the host id from the launching intent, then fetches
 * the QR image URL on the IO dispatcher and loads it into the image view on the main thread. The
 * toolbar click handler reads the lateinit host id, so initData must have run before the toolbar
 * is clicked.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.personal

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import click.onClick
import client.LmiotClient
import coil.load
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityDownloadBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.ui.test.TestEntranceActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import oem.OemManager

/**
 * Hilt generates Hilt_DownloadActivity, which extends BaseActivity and performs the injection.
 */
@AndroidEntryPoint(BaseActivity::class)
class DownloadActivity : Hilt_DownloadActivity() {

    @Inject
    lateinit var mAlnonixClient: LmiotClient
    private val mViewBinding: ActivityDownloadBinding by viewBinding(ActivityDownloadBinding::inflate)
    /**
     * Assigned only in initData; holds an empty string when the intent has no "hostId" extra.
     */
    private lateinit var mHostId: String

    override fun initView() {
        setSupportActionBar(mViewBinding.toolbar.toolbar)
        setupActionBar()
        setSystemBarSizeMarginAndPadding(mViewBinding.toolbar, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(mViewBinding.root, navMarginBottom = true)
        mViewBinding.toolbar.toolbar.onClick {
            this.startActivity(Intent(this@DownloadActivity, TestEntranceActivity::class.java).apply {
                this.putExtra("hostId", mHostId)
            })
        }
        // The QR code image spans 78% of the screen width
        mViewBinding.qrIv.layoutParams = this.mViewBinding.qrIv.layoutParams.apply {
            // Truncates toward zero, e.g. a 1080 px wide screen gives 1080 * 0.78 = 842.4, so 842
            // px.
            this.width =
                (applicationContext.resources.displayMetrics.widthPixels * 0.78).toInt()
        }
    }

    override fun initData() {
        mHostId = intent.getStringExtra("hostId") ?: ""
        lifecycleScope.launch(Dispatchers.IO) {
            // A null result from the client skips loading entirely.
            mAlnonixClient.getDownloadQrCodePictureUrl(OemManager.mOEM.info().code)?.let {
                // An empty URL also leaves the image view untouched.
                if (it.url.isEmpty()) {
                    return@launch
                }
                // Coil's load touches the view, so it must run on the main thread.
                withContext(Dispatchers.Main) {
                    mViewBinding.qrIv.load(it.url) {
                        // The placeholder drawable is shown until the remote image arrives.
                        this.placeholder(R.drawable.pic_app_download_qr)
                    }
                }
            }
        }
    }

    companion object {
        const val DEFAULT_ID = 0
    }

}
