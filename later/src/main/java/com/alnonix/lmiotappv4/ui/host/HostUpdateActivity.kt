/*
 * Runs the version update screen for one host: it starts the update and draws its progress as a
 * row of stages, each with a dot, a label, an icon and a connecting line. initView reads the host
 * id and version texts from the intent and collects two view-model flows, and initData binds
 * HostReportService so that its binder can push progress codes. Progress from the view model and
 * from the service listener both goes through handleUpdateProgress, which turns each code into
 * calls to updateStepStatus. The isUpdateIng flag is set once an update is known to run, and it
 * decides what the main button does. onDestroy undoes the listener registration and the service
 * binding that initData and the connection set up.
 */
package com.alnonix.lmiotappv4.ui.host

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.IBinder
import android.text.TextUtils
import android.util.TypedValue
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import click.onClick
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityHostUpdateBinding
import com.alnonix.lmiotappv4.extensions.backgroundTint
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.visible
import com.alnonix.lmiotappv4.service.HostReportService
import com.alnonix.lmiotappv4.ui.host.vm.HostUpdateViewModel
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.viewBinding
import toast.showToast
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import result.ApiResult
import kotlin.properties.Delegates

@AndroidEntryPoint(BaseActivity::class)
class HostUpdateActivity : Hilt_HostUpdateActivity() {

    /**
     * Set from the "hostId" extra in initView. It filters service progress reports and is passed
     * to the view-model calls.
     */
    private lateinit var hostId: String

    private val binding: ActivityHostUpdateBinding by viewBinding(ActivityHostUpdateBinding::inflate)
    private val viewModel: HostUpdateViewModel by viewModels()
    /**
     * Holds the theme's colorSecondary, resolved in initData. Steps 1 to 5 of updateStepStatus
     * read it, and reading it before it is set throws, so the theme must resolve that attribute.
     */
    private var colorSecondary: Int by Delegates.notNull()

    /**
     * Assigned only when the service connects, so onDestroy checks isInitialized before using it.
     */
    private lateinit var hostReportBinder: HostReportService.HostReportBinder
    private var serviceBound = false
    /**
     * On connect, the binder is cast and the progress listener is registered. Nothing happens on
     * disconnect, so the listener stays registered until onDestroy removes it.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            hostReportBinder = service as HostReportService.HostReportBinder
            hostReportBinder.addOnHostUpdateProgressListener(progressListener)
        }
        override fun onServiceDisconnected(name: ComponentName?) {}
    }
    /**
     * The service tags each progress report with a host id. Only reports for this screen's host
     * reach handleUpdateProgress; the rest are dropped.
     */
    private val progressListener = object : HostReportService.HostReportBinder.OnHostUpdateProgressListener {
        override fun onUpdateProgress(progress: Int, hostId: String) {
            if (TextUtils.equals(hostId, this@HostUpdateActivity.hostId)) {
                handleUpdateProgress(progress)
            }
        }
    }

    private lateinit var currentVersion: String
    private lateinit var lastVersion: String
    private lateinit var updateMessage: String

    override fun initView() {
        // Without a host id the screen closes and returns before any flow is collected. The other
        // three extras are asserted non-null, so a caller must pass all four.
        hostId = intent.getStringExtra("hostId") ?: run { finish(); return }
        currentVersion = intent.getStringExtra("currentVersion")!!
        lastVersion = intent.getStringExtra("lastVersion")!!
        updateMessage = intent.getStringExtra("updateMessage")!!

        // A current progress of 0 is skipped. Any other value means an update is already running,
        // so the screen switches to its running state and replays the stages for that code.
        // Results that are not Success are ignored.
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.updateProgress.collect {
                    when (it) {
                        is ApiResult.Success -> {
                            it.data.let { result ->
                                if (result.progress != 0) {
                                    isUpdateIng = true
                                    binding.updateBtn.setText(R.string.host_update_background)
                                    binding.updateProgressLayout.visible()
                                    handleUpdateProgress(result.progress)
                                }
                            }
                        }
                        else -> {}
                    }
                }
            }
        }

        // Runs in the view model's scope, so the check outlives a recreated activity. Its result
        // arrives through the updateProgress collector above.
        viewModel.viewModelScope.launch { viewModel.checkHostUpdate(hostId) }

        // Answers the start request sent from the confirmation dialog: a failure shows a toast,
        // and a success puts the screen into its running state. The loading dialog shown before
        // startUpdate is dismissed for every emitted result, whatever its type.
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.completionResults.collect {
                    when (it) {
                        is ApiResult.Failure -> showToast(R.string.host_update_failure)
                        is ApiResult.Success -> {
                            isUpdateIng = true
                            binding.updateBtn.setText(R.string.host_update_background)
                            binding.updateProgressLayout.visible()
                        }
                        else -> {}
                    }
                    dismissLoadingDialog()
                }
            }
        }
    }

    override fun initData() {
        val typedValue = TypedValue()
        // If resolveAttribute fails, colorSecondary stays unset; see its field.
        if (theme.resolveAttribute(com.google.android.material.R.attr.colorSecondary, typedValue, true)) {
            colorSecondary = typedValue.data
        }
        bindService(Intent(this, HostReportService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        // Records that unbindService is needed in onDestroy.
        serviceBound = true
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navPaddingBottom = true)

        binding.curVersionTv.text = getString(R.string.host_detail_firmware_version_cur, currentVersion)
        binding.lastVersionTv.text = getString(R.string.host_detail_firmware_version_last, lastVersion)
        binding.updateMsgTv.text = updateMessage

        binding.updateBtn.onClick(800L) {
            // Before an update runs, the button asks for confirmation with the update message, and
            // OK starts the update. Once it runs, the button closes the screen directly.
            if (!isUpdateIng) {
                // Tying the dialog to this activity's lifecycle closes it along with the activity.
                // OK shows the loading dialog that the completionResults collector later
                // dismisses.
                MaterialDialog(this, ModalDialog).show {
                    lifecycleOwner(this@HostUpdateActivity)
                    title(R.string.notice)
                    message(text = updateMessage)
                    positiveButton(R.string.ok) {
                        showLoadingDialog()
                        viewModel.startUpdate(hostId)
                    }
                    negativeButton(R.string.cancel)
                }
            } else {
                onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed only if the service ever connected. Unbinding has its own guard,
        // because the bind call was made even if no connection followed.
        if (::hostReportBinder.isInitialized) {
            hostReportBinder.removeOnHostUpdateProgressListener(progressListener)
        }
        if (serviceBound) {
            unbindService(serviceConnection)
        }
    }

    /**
     * False until a non-zero progress or a successful start arrives. While it is true, the button
     * no longer offers to start an update.
     */
    private var isUpdateIng = false

    // Maps a progress code reported by the host to the steps shown as done
    private fun handleUpdateProgress(result: Int) {
        // Each code replays the stages from step 0, so the first code a screen receives still
        // paints every earlier stage. For example, 105 calls steps 0 to 3, which marks download,
        // install and reboot as done and shows the complete icon. 106 also marks complete and
        // success as done and sets the success text, while 109 only shows the download icon.
        when (result) {
            UPDATE_PROGRESS_102 -> {
                updateStepStatus(0)
                updateStepStatus(1)
                binding.updateBtn.setText(R.string.host_update_background)
            }
            UPDATE_PROGRESS_104 -> {
                updateStepStatus(0)
                updateStepStatus(1)
                updateStepStatus(2)
                binding.updateBtn.setText(R.string.host_update_background)
            }
            UPDATE_PROGRESS_105 -> {
                updateStepStatus(0)
                updateStepStatus(1)
                updateStepStatus(2)
                updateStepStatus(3)
                binding.updateBtn.setText(R.string.host_update_background)
            }
            UPDATE_PROGRESS_106 -> {
                updateStepStatus(0)
                updateStepStatus(1)
                updateStepStatus(2)
                updateStepStatus(3)
                updateStepStatus(4)
                updateStepStatus(5)
                binding.updateBtn.setText(R.string.host_update_success)
            }
            UPDATE_PROGRESS_109 -> {
                updateStepStatus(0)
                binding.updateBtn.setText(R.string.host_update_background)
            }
            // Each error code shows its own toast and paints every stage red. updateStepStatus(-1)
            // sets the button to host_update, so the failure text set right after it is the one
            // that stays.
            UPDATE_PROGRESS_101 -> {
                showToast(R.string.host_update_error_1)
                updateStepStatus(-1)
                binding.updateBtn.setText(R.string.host_update_failure)
            }
            UPDATE_PROGRESS_103 -> {
                showToast(R.string.host_update_error_2)
                updateStepStatus(-1)
                binding.updateBtn.setText(R.string.host_update_failure)
            }
            UPDATE_PROGRESS_107 -> {
                showToast(R.string.host_update_error_3)
                updateStepStatus(-1)
                binding.updateBtn.setText(R.string.host_update_failure)
            }
            UPDATE_PROGRESS_108 -> {
                showToast(R.string.host_update_error_4)
                updateStepStatus(-1)
                binding.updateBtn.setText(R.string.host_update_failure)
            }
            else -> {}
        }
    }

    /**
     * Each step from 1 to 5 marks its own stage as done with the secondary colour and a check
     * icon, tints the line below it and shows the next stage's icon. Step 0 only shows the
     * download icon. A step touches only its own stage, so callers also call every lower step. -1
     * paints all stages and lines red, hides the icons and resets the button text. Any other value
     * does nothing.
     */
    fun updateStepStatus(type: Int) {
        when (type) {
            -1 -> {
                binding.apply {
                    downloadTv.setTextColor(Color.RED)
                    downloadIv.gone()
                    downloadPoint.backgroundTint(Color.RED)
                    installTv.setTextColor(Color.RED)
                    installIv.gone()
                    installPoint.backgroundTint(Color.RED)
                    rebootTv.setTextColor(Color.RED)
                    rebootIv.gone()
                    rebootPoint.backgroundTint(Color.RED)
                    completeTv.setTextColor(Color.RED)
                    completeIv.gone()
                    completePoint.backgroundTint(Color.RED)
                    successTv.setTextColor(Color.RED)
                    successIv.gone()
                    successPoint.backgroundTint(Color.RED)

                    lineBottom1.backgroundTint(Color.RED)
                    lineBottom2.backgroundTint(Color.RED)
                    lineBottom3.backgroundTint(Color.RED)
                    lineBottom4.backgroundTint(Color.RED)

                    updateBtn.setText(R.string.host_update)
                }
            }
            0 -> {
                binding.downloadIv.visible()
            }
            1 -> {
                binding.downloadPoint.backgroundTint(colorSecondary)
                binding.downloadTv.setTextColor(colorSecondary)
                binding.downloadIv.setImageResource(R.drawable.ic_device_host_update_check)
                binding.downloadIv.visible()
                binding.lineBottom1.backgroundTint(colorSecondary)
                binding.installIv.visible()
            }
            2 -> {
                binding.installPoint.backgroundTint(colorSecondary)
                binding.installTv.setTextColor(colorSecondary)
                binding.installIv.setImageResource(R.drawable.ic_device_host_update_check)
                binding.installIv.visible()
                binding.lineBottom2.backgroundTint(colorSecondary)
                binding.rebootIv.visible()
            }
            3 -> {
                binding.rebootPoint.backgroundTint(colorSecondary)
                binding.rebootTv.setTextColor(colorSecondary)
                binding.rebootIv.setImageResource(R.drawable.ic_device_host_update_check)
                binding.rebootIv.visible()
                binding.lineBottom3.backgroundTint(colorSecondary)
                binding.completeIv.visible()
            }
            4 -> {
                binding.completePoint.backgroundTint(colorSecondary)
                binding.completeTv.setTextColor(colorSecondary)
                binding.completeIv.setImageResource(R.drawable.ic_device_host_update_check)
                binding.completeIv.visible()
                binding.lineBottom4.backgroundTint(colorSecondary)
                binding.successIv.visible()
            }
            5 -> {
                binding.successPoint.backgroundTint(colorSecondary)
                binding.successTv.setTextColor(colorSecondary)
                binding.successIv.setImageResource(R.drawable.ic_device_host_update_check)
                binding.successIv.visible()
            }
            else -> {}
        }
    }

    /**
     * These are the progress codes handled by handleUpdateProgress; any other value passed to it
     * is ignored.
     */
    companion object {
        private const val UPDATE_PROGRESS_101 = 101
        private const val UPDATE_PROGRESS_102 = 102
        private const val UPDATE_PROGRESS_103 = 103
        private const val UPDATE_PROGRESS_104 = 104
        private const val UPDATE_PROGRESS_105 = 105
        private const val UPDATE_PROGRESS_106 = 106
        private const val UPDATE_PROGRESS_107 = 107
        private const val UPDATE_PROGRESS_108 = 108
        private const val UPDATE_PROGRESS_109 = 109
    }

}
