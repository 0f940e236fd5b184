/*
 * Runs the infrared key-learning screen for one appliance under an infrared forwarder. It binds to
 * AlarmService for pushed learn events, collects the view model's result flows, and opens menus
 * and dialogs that call back into the view model. A successful learn request sets the learning
 * flag and shows a waiting dialog. A matching pushed key then closes that dialog and opens a
 * naming dialog whose confirm saves the key. The learning flag, learnDialog and alarmBinder are
 * shared by the flow collectors, the service callbacks and the dialogs, and all of it starts in
 * onCreate and is released in onDestroy.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment.infraredtransponder

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.Menu
import android.view.View
import android.widget.PopupMenu
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import base.BaseControlFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.service.AlarmService
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlInfraredViewModel
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearing
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

/**
 * 红外学习助手，处理红外学习相关的 UI 更新
 */
class InfraredLearnKeyHelper(
    private val fragment: BaseControlFragment,
    private val viewModel: DeviceControlInfraredViewModel,
    private val hostId: String,
    private val parentId: String,
    private val parentDeviceType: String,
    private val parentZoneId: String,
    private val childId: String
) : DefaultLifecycleObserver {

    /**
     * 提示操作结果
     */
    private fun handleLearnResult(result: ApiResult<*>) {
        // Only Failure and Success produce a toast.
        when (result) {
            is ApiResult.Failure -> fragment.showToast(R.string.operation_failure)
            is ApiResult.Success -> fragment.showToast(R.string.operation_success)
        }
    }

    /**
     * The waiting dialog from showLearnDialog, kept so that a learned-key push can dismiss it.
     */
    private var learnDialog: MaterialDialog? = null
    private var pendingKeyName: String = ""
    /**
     * Set true only when a learn request succeeds. It is cleared by a learn failure, by any
     * learnStatusResults value, or by the first matching pushed key.
     */
    private var learning: Boolean = false // 是否正在学习

    /**
     * 处理创建动作
     */
    override fun onCreate(owner: LifecycleOwner) {
        val context = fragment.requireContext()
        // The listener is attached only once onServiceConnected runs, so pushes that arrive before
        // the connection completes are not seen.
        context.bindService(Intent(context, AlarmService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        // Each collector runs while the fragment lifecycle is at least CREATED and is cancelled on
        // DESTROYED.
        fragment.lifecycleScope.launch {
            fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.learnedKeysResults.collect {
                    handleLearnResult(it)
                    // After a learned-keys or delete result, the fragment refreshes its
                    // view-model-driven UI.
                    fragment.viewModelUpdate()
                }
            }
        }
        fragment.lifecycleScope.launch {
            fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.deleteKeyResults.collect {
                    handleLearnResult(it)
                    fragment.viewModelUpdate()
                }
            }
        }
        fragment.lifecycleScope.launch {
            fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.learnKeyResults.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            learning = false
                            fragment.showToast(it.errorMessage())
                        }

                        is ApiResult.Success -> {
                            // The flag is set before the dialog opens so that a key pushed
                            // afterwards passes the check in learned.
                            learning = true
                            fragment.viewModelUpdate()
                            showLearnDialog()
                        }
                    }
                }
            }
        }
        fragment.lifecycleScope.launch {
            fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.learnStatusResults.collect {
                    if (it is ApiResult.Success) {
                        it.data
                    }
                    // Any status value, success or failure, ends the learning state. The waiting
                    // dialog is left open here.
                    learning = false
                }
            }
        }
    }

    // 绑定闹钟服务 ----------------------------------------------------------------------------

    private var alarmBinder: AlarmService.LocalBinder? = null

    /**
     * 服务连接/断开连接
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // If the binder is of another type, the cast gives null, so alarmBinder stays null and
            // no listener is added.
            val binder = service as? AlarmService.LocalBinder
            alarmBinder = binder
            binder?.infraredListeners?.add(binderListener)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // The listener is removed while the reference is still held, then the reference is
            // dropped.
            alarmBinder?.infraredListeners?.remove(binderListener)
            alarmBinder = null
        }
    }

    /**
     * 管理闹钟返回学习状态/按键
     */
    private val binderListener = object : AlarmService.LocalBinder.InfraredListener {
        // The forwarder reports a key it learned as "ir_study".
        override fun onInfraredLearn(recv: InfraredForwarderLearing.Recv) {
            // Only learn events from this forwarder, matched by parentId, go on to the child
            // check.
            if (recv.onOrOff == "ir_study" && recv.deviceId == parentId) learned(recv)
        }

        // Example: with parentId "gw1" and a pushed typeId "3", the key is accepted only when
        // childId is "gw1-3".
        fun learned(key: InfraredForwarderLearing.Recv) {
            // Only a key pushed while a learn is in progress, and for this appliance, opens the
            // naming dialog. The flag is cleared first, so a repeated push for the same learn is
            // ignored.
            if (learning && "$parentId-${key.typeId}" == childId) {
                learning = false
                // Launched on the fragment's lifecycleScope, so the dialog swap runs on the main
                // thread whichever thread invoked the listener.
                fragment.lifecycleScope.launch {
                    learnDialog?.dismiss()
                    learnDialog = null
                    // A new key uses the create title, prefills the pushed name and saves through
                    // saveKey on confirm.
                    showKeyInputDialog(key.keyId, key.keyName, false)
                }
            }
        }
    }

    init {
        // Registering here triggers onCreate, which runs immediately if the fragment is already
        // past CREATED.
        fragment.lifecycle.addObserver(this)
    }

    /**
     * 按键操作菜单
     */
    fun showKeyMenu(v: View, key: InfraredForwarderLearnedKeys.Recv.Key) {
        val popupMenu = PopupMenu(fragment.requireContext(), v)
        // Item ids 0 and 1 are the values the click listener switches on.
        popupMenu.menu.add(Menu.NONE, 0, Menu.NONE, R.string.rename)
        popupMenu.menu.add(Menu.NONE, 1, Menu.NONE, R.string.remove)

        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                0 -> showKeyInputDialog(key.keyId, key.keyName, true)
                1 -> {
                    // Its outcome arrives through deleteKeyResults, which shows a toast and
                    // refreshes the fragment.
                    viewModel.deleteKey(
                        childId = childId,
                        infraredKeyId = key.keyId,
                        infraredKeyName = key.keyName,
                        parentDeviceType = parentDeviceType
                    )
                }
            }
            // Returning false tells PopupMenu the click was not consumed by this listener.
            false
        }
        popupMenu.show()
    }

    /**
     * 按键操作的弹出对话框
     */
    fun showKeyInputDialog(
        keyId: String,
        keyName: String,
        isEdit: Boolean
    ) {
        val dialog = MaterialDialog(fragment.requireContext(), ModalDialog)
        // Tying the dialog to the view lifecycle dismisses it when the fragment's view is
        // destroyed.
        dialog.lifecycleOwner(fragment.viewLifecycleOwner)
        dialog.title(
            if (isEdit) {
                R.string.device_control_infrared_learn_key_rename
            } else {
                R.string.device_control_infrared_learn_key_create
            }
        )
        dialog.simpleInput(
            hintRes = R.string.device_control_infrared_learn_key_rename_hint,
            prefill = keyName
        ) { _, text ->
            val value = text.toString()
            // Empty text sends no request.
            if (value.isNotEmpty()) {
                if (isEdit) {
                    viewModel.renameKey(
                        childId = childId,
                        infraredKeyId = keyId,
                        infraredKeyNewName = value,
                        parentDeviceType = parentDeviceType
                    )
                } else {
                    viewModel.saveKey(
                        childId = childId,
                        parentZoneId = parentZoneId,
                        keyId = keyId,
                        keyName = value,
                        parentDeviceType = parentDeviceType
                    )
                }
            }
        }
        dialog.show()
    }

    /**
     * 学习中的提示对话框
     */
    private fun showLearnDialog() {
        val dialog = MaterialDialog(fragment.requireContext(), ModalDialog)
        dialog.lifecycleOwner(fragment.viewLifecycleOwner)
        dialog.message(R.string.device_control_infrared_learn_tips)
        // Cancel asks the view model to stop learning. The learning flag stays set until a status
        // result or a matching key push clears it.
        dialog.negativeButton(R.string.cancel) {
            viewModel.learnCancel(
                childId = childId,
                zoneId = parentZoneId,
                parentDeviceType = parentDeviceType,
            )
        }
        dialog.show()
        // Stored only after show(), for learned to dismiss.
        learnDialog = dialog
    }

    /**
     * 销毁
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // unbindService does not call onServiceDisconnected, so the listener is detached here
        // explicitly.
        alarmBinder?.infraredListeners?.remove(binderListener)
        alarmBinder = null

        fragment.requireContext().unbindService(serviceConnection)
        // Removing the observer stops further lifecycle callbacks to this helper.
        owner.lifecycle.removeObserver(this)
    }

    /**
     * These lifecycle overrides only delegate to the defaults and add no behaviour.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }


}
