/*
 * Shows one host's details and settings for the Host passed as the "host" extra, and lets the user
 * query, rename, reboot, configure or remove it. initView reads the host and wires each row either
 * to a view-model request or to another activity. initData starts a collector for each result flow
 * of the two view models, then asks for the host detail, so the answers fill the views as they
 * arrive. Fields written by collectors gate the click handlers: loaded comes from the security
 * answer, lastVersion from the version answer and hostTypeItems from the type answer. initData
 * reads mHost, so initView must run first.
 */
package com.alnonix.lmiotappv4.ui.host

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isGone
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import click.onClick
import com.afollestad.materialdialogs.MaterialDialog
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.invoke
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.extensions.setVisible
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityHostDetailBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.lmiotappv4.ui.host.vm.HostDetailViewModel
import com.alnonix.lmiotappv4.ui.main.fragment.personal.MessageHistoryActivity
import com.alnonix.lmiotappv4.ui.host.vm.SlaveHostViewModel
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostType
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostVersion
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

/**
 * With the base class given in the annotation, Hilt supplies the Hilt_HostDetailActivity
 * superclass on top of BaseActivity. That is what lets the viewModels() delegates below receive
 * injected view models.
 */
@AndroidEntryPoint(BaseActivity::class)
class HostDetailActivity : Hilt_HostDetailActivity() {

    /**
     * Every request and every launched screen uses this host's id. Reading it before initView has
     * assigned it throws UninitializedPropertyAccessException.
     */
    private lateinit var mHost: Host

    /**
     * Stays false until a security result arrives whose name is not "none". Until then, renaming,
     * the version request and reboot ignore taps.
     */
    private var loaded = false

    /**
     * Most rows use an 800 ms click interval so quick repeat taps don't queue duplicate requests.
     * Communication, manufacturer info and the channel row use onClick's default interval.
     */
    override fun initView() {
        // A missing "host" extra gives null, and the non-null cast then throws, so the screen
        // cannot open without a host.
        mHost = intent.getParcelableExtra<Parcelable>("host") as Host
        setSupportActionBar(binding.toolbar)
        setupActionBar()
        // The app bar gets the status bar height as top padding and the root gets the navigation
        // bar height as bottom padding.
        setSystemBarSizeMarginAndPadding(binding.appbarLayout, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navPaddingBottom = true)
        binding.hostIdTv.text = mHost.id
        binding.hostNameTv.text = mHost.name
        // The dialog is prefilled with the current label. The new name goes to the view model, and
        // the label only changes when hostNameResults reports success.
        binding.hostNameTv.onClick(interval = 800) {
            if (loaded.not()) {
                return@onClick
            }
            MaterialDialog(this).show {
                simpleInput(prefill = binding.hostNameTv.text) { _, text -> viewModel.hostName(mHost.id, text.toString()) }
            }
        }
        binding.historyTv.onClick(interval = 800) {
            MessageHistoryActivity.Launcher.start(this, mHost.id)
        }
        // The devices row and the RSSI row both start status-type requests. statusState disables
        // these rows while a request runs, so a second tap cannot start one in parallel.
        binding.devicesLayout.onClick(interval = 800) {
            viewModel.state(mHost)
        }
        binding.rssiTv.onClick(interval = 800) {
            viewModel.status(mHost)
        }
        binding.firmwareVersionLayout.onClick(interval = 800) {
            if (loaded.not()) {
                return@onClick
            }
            viewModel.version(mHost)
        }
        binding.firmwareUpdateTv.onClick(interval = 800) {
            // Without a version answer stored in lastVersion, the tap does nothing. Null version
            // fields are passed to the update screen as empty strings.
            val version = lastVersion ?: return@onClick
            startActivity(
                Intent(this, HostUpdateActivity::class.java).putExtra("hostId", mHost.id)
                    .putExtra("currentVersion", version.currentVersion.orEmpty()).putExtra("lastVersion", version.newVersion.orEmpty())
                    .putExtra("updateMessage", version.upgradeDescribe.orEmpty())
            )
        }
        // The answer arrives on timeResults, which writes it to systemTimeTv.
        binding.systemTimeLayout.onClick(interval = 800) {
            viewModel.time(mHost)
        }
        binding.communicationLayout.onClick {
            startActivity(Intent(this, HostReadAttrTimeoutSettingsActivity::class.java).putExtra("hostId", mHost.id))
        }
        // The answer on securityResults sets loaded, which unlocks or blocks renaming, the version
        // request and reboot.
        binding.securityLayout.onClick(interval = 800) {
            viewModel.security(mHost)
        }
        // Returning from this screen, with any result, reloads the detail through
        // slaveSettingsLauncher.
        binding.slaveHostSettingsLayout.onClick(interval = 800) {
            slaveSettingsLauncher.launch(
                Intent(this@HostDetailActivity, SlaveHostActivity::class.java).putExtra("hostId", mHost.id)
            )
        }
        // This opens the same screen as slave settings but adds EXTRA_MODE 125 and EXTRA_FLAG 2.
        // The row is only visible when hostSub is "group".
        binding.groupHostSettingsTv.onClick(interval = 800) {
            slaveSettingsLauncher.launch(
                Intent(this@HostDetailActivity, SlaveHostActivity::class.java).putExtra("hostId", mHost.id)
                    .putExtra("EXTRA_MODE", 125).putExtra("EXTRA_FLAG", 2)
            )
        }
        binding.manufacturerInfoTv.onClick {
            startActivity(Intent(this, ManufacturerInfoActivity::class.java).putExtra("hostId", mHost.id))
        }
        // The outcome is reported on rebootResults.
        binding.rebootBtn.onClick(interval = 800) {
            if (loaded.not()) {
                return@onClick
            }
            viewModel.reboot(mHost)
        }
        // The whole Host is passed on. Only a RESULT_OK reply makes ActivityResultHandler delete
        // the local host and close this screen.
        binding.removeBtn.onClick(interval = 800) {
            removeHostLauncher.launch(
                Intent(this@HostDetailActivity, RemoveHostActivity::class.java).putExtra("host", mHost)
            )
        }
        binding.channelTv.onClick {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.host_detail_zigbee_title)

                // The channel list is filled only after a typeResults success, so before that the
                // dialog has just a title and OK. The tapped position indexes hostTypeItems
                // directly, since the labels were mapped from it in the same order.
                if (hostTypeItems.isNotEmpty()) {
                    val channels = hostTypeItems.map { it.typeName }.toTypedArray()
                    setItems(channels) { _, channel ->
                        viewModel.type(mHost, hostTypeItems[channel].hostType.orEmpty())
                    }
                }
                // The OK button has no listener, so it only dismisses the dialog.
                setPositiveButton(android.R.string.ok, null)
            }.show()
        }
    }

    /**
     * SetTextI18n is suppressed for the concatenated Zigbee channel text below. Each flow gets its
     * own launch because a running collect suspends its coroutine, so one coroutine could not
     * serve two flows. There are thirteen collectors on viewModel and two on slaveHostViewModel.
     */
    @SuppressLint("SetTextI18n")
    override fun initData() {
        lifecycle.coroutineScope.launch {
            // CREATED keeps collecting while the activity is stopped too, so results arriving in
            // the background still update the views.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.detailResults.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }

                        is ApiResult.Success -> {
                            // Only the first config entry is used. If config is null or empty,
                            // nothing on screen or in hostSub changes.
                            val data = it.data?.config?.firstOrNull() ?: return@collect
                            hostSub = data.hostSub
                            binding.run {
                                // For example, channel "15" with a null MAC gives "Zigbee Channel:
                                // 15" and then "Zigbee Mac: " with nothing after it.
                                channelTv.text = "Zigbee Channel: ${data.zigbeeChannel.orEmpty()}\nZigbee Mac: ${data.zigbeeMac.orEmpty()}"
                                ipLocationTv.text = data.ipAddr
                                macLocationTv.text = data.mac

                                slaveHostSettingsTv.setText(R.string.host_detail_slave_host_settings)
                                // Any hostSub other than "master" or "slave" leaves the mode label
                                // blank.
                                slaveHostModeTv.text = when (hostSub) {
                                    "master" -> getString(R.string.host_detail_slave_host_settings_master)
                                    "slave" -> getString(R.string.host_detail_slave_host_settings_slave)
                                    else -> ""
                                }

                                groupHostSettingsTv.setText(R.string.host_detail_slave_host_settings_group)
                                // Group host settings and their divider are shown only when
                                // hostSub is exactly "group".
                                val groupVisible = hostSub == "group"
                                groupHostSettingsTv.isGone = groupVisible.not()
                                groupHostSettingsLine.isGone = groupVisible.not()
                            }
                            // A null zigbeeEnable is stored as an empty string.
                            zigbeeEnable = data.zigbeeEnable.orEmpty()
                        }
                    }
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.versionResults.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }

                        is ApiResult.Success -> {
                            // lastVersion is stored before the config check. The firmware update
                            // entry therefore gets the answer even when config is null or empty
                            // and the version views stay as they were.
                            lastVersion = it.data
                            // Unlike the detail collector, which stops on a null first entry, this
                            // one skips null entries and uses the first non-null one.
                            val data = it.data?.config?.firstNotNullOfOrNull { config -> config } ?: return@collect
                            // Empty mqttEnv and appNetwork fall back to "Release" and "LAN". A
                            // null cloudEnv becomes an empty string. For example, os "x", arch "y"
                            // and empty envs give "x-y", then the app version, "LAN" and
                            // "Release".
                            val mqttEnv = data.mqttEnv.takeIf { env -> env.isEmpty().not() } ?: "Release"
                            val appNetWork = data.appNetwork.takeIf { env -> env.isEmpty().not() } ?: "LAN"
                            val osVersion = getString(
                                R.string.host_detail_os_version_tip,
                                "${data.os}-${data.arch}",
                                data.appVersion,
                                appNetWork,
                                mqttEnv,
                                data.cloudEnv.orEmpty()
                            )
                            binding.firmwareOsTv.text = osVersion
                            // The project version and update time are put into their resource
                            // strings as given, without null fallbacks.
                            binding.firmwareProjectVersionTv.text = getString(R.string.host_detail_tv_firmware_project_version, data.projectVersion)
                            binding.firmwareUpdateTimeTv.text = getString(R.string.host_detail_tv_firmware_update_time, data.updateTime)
                            // The formatted OS string is kept as hostVersion, not the project
                            // version.
                            hostVersion = osVersion
                        }
                    }
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.timeResults.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }

                        is ApiResult.Success -> {
                            // A success without data leaves the shown time unchanged.
                            val data = it.data ?: return@collect
                            binding.systemTimeTv.text = data.time
                        }
                    }
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.typeResults.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }

                        is ApiResult.Success -> {
                            // A success without config keeps the current list.
                            val data = it.data?.config ?: return@collect
                            // Null or empty lists are ignored, so the previous hostTypeItems stay
                            // in the dialog.
                            if (data.isEmpty()) return@collect
                            hostTypeItems = data
                        }
                    }
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.securityResults.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }

                        is ApiResult.Success -> {
                            // As with the version answer, null config entries are skipped and the
                            // first non-null one is used.
                            val data = it.data?.config?.firstNotNullOfOrNull { config -> config } ?: return@collect
                            val name = data.name.takeIf { env -> env.isEmpty().not() } ?: getString(R.string.host_detail_security_empty)
                            binding.securityTv.text = getString(R.string.host_detail_tv_security, name)
                            // A "none" security name dims reboot and clears loaded, which blocks
                            // the guarded actions again and hides the firmware update entry. The
                            // empty-name fallback string is compared as well, so it only blocks if
                            // it equals "none".
                            binding.rebootBtn.alpha = if (name == "none") .2f else 1f
                            loaded = name != "none"
                            binding.firmwareUpdateTv.setVisible(loaded)
                        }
                    }
                }
            }
        }
        // false means a status request is running: progress spinners replace the device count and
        // RSSI refresh, and the devices, RSSI and remove controls are disabled until it turns
        // true.
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.statusState.collect { state ->
                    val it = state as Boolean
                    binding.devicesSize.setVisible(it)
                    binding.devicesProgress.setVisible(it.not())
                    binding.devicesLayout.isEnabled = it

                    binding.rssiRefresh.setVisible(it)
                    binding.rssiProgress.setVisible(it.not())
                    binding.rssiTv.isEnabled = it

                    // Remove is disabled while status runs. removeStatus can also disable it after
                    // a successful removal.
                    binding.removeBtn.isEnabled = it
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.hostNameResults.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                        }

                        is ApiResult.Success -> {
                            // On success the label shows the name returned in the result, not the
                            // text typed into the dialog.
                            binding.hostNameTv.text = it.data
                        }
                    }
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // A successful upgrade changes nothing here. Only errors are shown, as a toast.
                viewModel.upgradeResults.collect { result ->
                    result(
                        success = { _, _ ->

                        },
                        error = { error, _ ->
                            showToast(error)
                        }
                    )
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.rebootResults.collect { result ->
                    result(
                        success = { _, state ->
                            if (state == 0) {
                                showToast(getString(R.string.host_detail_reboot))
                            }
                        },
                        error = { error, _ ->
                            showToast(error)
                        }
                    )
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.deleteResults.collect { result ->
                    result(
                        success = { _, _ ->
                            setResult(RESULT_OK)
                            finish()
                        },
                        error = { error, state ->
                            if (state == 5001) {
                                showToast(getString(R.string.host_detail_reboot))
                                return@result
                            }
                            showToast(error)
                        }
                    )
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.removeStatus.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(it.errorMessage())
                            // A failure hides the progress, and remove stays enabled for a retry.
                            binding.removeProgress.setVisible(false)
                        }

                        is ApiResult.Success -> {
                            // On success the progress stays visible and remove stays disabled.
                            // syncResults or clearResults later hide the progress.
                            showToast(getString(R.string.host_detail_remove_host_success))
                            binding.removeProgress.setVisible(true)
                            binding.removeBtn.isEnabled = false
                        }
                    }
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.syncResults.collect { result ->
                    binding.removeProgress.setVisible(false)
                    result(
                        success = { _, _ -> },
                        error = { error, _ -> showToast(error) }
                    )
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.clearResults.collect { result ->
                    binding.removeProgress.setVisible(false)
                    result(
                        success = { _, _ -> },
                        error = { error, _ -> showToast(error) }
                    )
                }
            }
        }

        // The detail request is sent after every collector has been launched in this method.
        viewModel.getHostDetail(mHost.id)

        // A successful slave deletion is silent. Only errors are shown.
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                slaveHostViewModel.deleteSlaveResult.collect { result ->
                    result(
                        success = { _, _ -> },
                        error = { error, _ -> showToast(error) }
                    )
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // A successful slave update shows a confirmation toast.
                slaveHostViewModel.updateSlaveResult.collect { result ->
                    result(
                        success = { _, _ -> showToast(getString(R.string.host_detail_update_slave_success)) },
                        error = { error, _ -> showToast(error) }
                    )
                }
            }
        }
    }

    private val binding by viewBinding(ActivityHostDetailBinding::inflate)

    /**
     * viewModels() scopes both view models to this activity, so they and their flows survive
     * configuration changes.
     */
    private val viewModel by viewModels<HostDetailViewModel>()

    private val slaveHostViewModel by viewModels<SlaveHostViewModel>()

    /**
     * Replaced only by a non-empty typeResults list. It feeds the Zigbee channel dialog.
     */
    private var hostTypeItems: List<HostType.Recv.HostTypeListItem> = listOf()

    private var hostTitle = ""
    private var hostSubtitle = ""
    private var hostVersion = ""

    /** The host's versions as last read: what the firmware update starts from. */
    private var lastVersion: HostVersion.Recv? = null

    /**
     * Set from the first detail config entry. It decides the slave mode label and whether group
     * settings are shown.
     */
    private var hostSub = ""

    /**
     * Filled from the first detail config entry, or an empty string when that value is null.
     */
    private var zigbeeEnable: String = ""

    companion object {

        const val FLAG_NONE = 0
    }

    /**
     * Runs when RemoveHostActivity removed the host (RESULT_OK): the local host is deleted and
     * this screen closes with RESULT_OK.
     */
    private inner class ActivityResultHandler : ActivityResultCallback<ActivityResult> {
        /**
         * A cancelled or failed removal leaves this screen open and the host untouched.
         */
        override fun onActivityResult(result: ActivityResult) {
            if (result.resultCode != RESULT_OK) return
            // The local copy is removed before finishing, so the caller receiving RESULT_OK no
            // longer finds this host in local storage.
            viewModel.deleteLocalHost(mHost.id)
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * registerForActivityResult must be called before the activity is started. Both launchers
     * therefore register as property initializers while the activity is constructed.
     */
    private val removeHostLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler())

    /**
     * The detail is reloaded whenever slave settings return, whatever the result, so the
     * master/slave/group state shown stays current.
     */
    private val slaveSettingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.getHostDetail(mHost.id)
    }
}
