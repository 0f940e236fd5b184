/*
 * Shows the settings for one host passed in the intent: its home name, name, id and background
 * image. The user can edit the home name, pick a background, open host details, manage users or
 * share the host. initView reads the host and starts collecting the view model's host flow, which
 * keeps the stored host and its name label current. initData then fills the views and wires the
 * click handlers. Saving, sharing, image picking and background storage use members inherited from
 * the base class, and applyBackground shows a newly picked bitmap.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home

import android.content.Intent
import android.graphics.Bitmap
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import coil.load
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityHomeSettingsBinding
import com.alnonix.lmiotappv4.extensions.getHomeName
import com.alnonix.lmiotappv4.extensions.isAdmin
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.lmiotappv4.ui.host.HostDetailActivity
import com.alnonix.lmiotappv4.ui.user.HostUsersActivity
import com.taltatro.mqtt.sdk.TaltatroMqtt
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import click.onClick
import toast.showToast

@AndroidEntryPoint(BaseHomeSettingsActivity::class)
class HomeSettingsActivity : Hilt_HomeSettingsActivity() {

    private val binding: ActivityHomeSettingsBinding by viewBinding(ActivityHomeSettingsBinding::inflate)

    // Runs first (BaseActivity calls initView before initData), so host is set before the views read it.
    override fun initView() {
        // If the "host" extra is absent, the activity finishes and returns at once, so neither the
        // view model nor the views are touched.
        host = intent.getParcelableExtra<Host>("host") ?: run {
            finish()
            return
        }
        with(viewModel) {
            // The id goes to the view model before host collection starts.
            hostIdState.value = host.id
            val lifecycle = this@HomeSettingsActivity.lifecycle
            lifecycle.coroutineScope.launch {
                // Collection restarts each time the lifecycle reaches CREATED and is cancelled
                // when it drops below that; null emissions are ignored.
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    hostFlow.collect { testHost ->
                        testHost?.let { host ->
                            this@HomeSettingsActivity.host = host
                            binding.hostNameTv.text = host.name
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navMarginBottom = true)
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        setTitle(R.string.home_settings)
        // An empty stored home name falls back to getHomeName, so the field is never left blank by
        // this line.
        binding.homeNameEt.setText(host.homeName.ifEmpty { getHomeName(host, this) })
        binding.hostNameTv.text = host.name
        binding.hostIdTv.text = host.id
        // The saved background loads only if its file exists; otherwise the image view keeps its
        // layout default.
        if (backgroundFile.exists()) binding.backgroundIv.load(backgroundFile)
        binding.galleryBtn.onClick(800L) {
            imagePickType = 1
            galleryLauncher.launch(Unit)
        }
        binding.hostLayout.onClick(800L) {
            val hostId = host.id
            // Details open only when this host's id equals the MQTT client's main host id. A null
            // main id is compared as an empty string, and any mismatch shows a toast instead.
            val mainHostId = TaltatroMqtt.getInstance().mainHostId ?: ""
            if (hostId == mainHostId) {
                val detailIntent = Intent(this, HostDetailActivity::class.java)
                detailIntent.putExtra("host", host)
                cameraLauncher.launch(detailIntent)
            } else {
                showToast("该网关未登录")
            }
        }
        binding.userListLabelTv.onClick(800L) {
            // Only admins can open the user list; everyone else gets the permission toast.
            if (host.isAdmin()) HostUsersActivity.Launcher.start(this, host.id, null)
            else showToast(R.string.host_detail_permission)
        }
        binding.hostShareLabelTv.onClick(800L) {
            val imageView = ImageView(this)
            // The shared content is the host id prefixed with "#Host#". shareHost runs on the IO
            // dispatcher and is given a new, unattached ImageView.
            val content = "#Host#" + host.id
            lifecycleScope.launch(Dispatchers.IO) {
                shareHost(content, imageView)
            }
        }
    }

    override fun applyBackground(bitmap: Bitmap) {
        binding.backgroundIv.load(bitmap)
    }

    // region Menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.complete, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.menu_complete -> {
                // For example, "  My Home  " trims to "My Home" (7 chars) and is saved. Blank
                // input shows name_input, and an 11-character name shows the length-limit toast.
                // Every branch returns true, so the menu click counts as handled.
                val input = binding.homeNameEt.text.toString().trim()
                when {
                    input.isEmpty() -> showToast(R.string.name_input)
                    input.length > 10 -> showToast(R.string.name_length_limit)
                    else -> lifecycleScope.launch { saveHomeName(input) }
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    // endregion

    companion object {
        const val defaultMode = 0
    }
}
