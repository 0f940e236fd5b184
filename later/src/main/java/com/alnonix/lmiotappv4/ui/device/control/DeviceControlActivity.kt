/*
 * Opens the control screen for one device. It reads the device id and combined type from the
 * intent and maps the type through DeviceTypeUtils to an app type and subtype. Their joined name
 * picks a fragment class from DeviceControlFragments, which is built, given the intent's values as
 * arguments through putArguments, and added to the container. Induction cards and routers get no
 * fragment; for them devicesFlow is collected instead. onNewIntent re-reads the extras into the
 * existing fragment, and Navigator builds the intents that reach this screen.
 */
package com.alnonix.lmiotappv4.ui.device.control

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.activity.viewModels
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.flowWithLifecycle
import click.onClick
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.base.BaseDeviceFragment
import com.alnonix.lmiotappv4.databinding.ActivityDeviceControlBinding
import com.alnonix.lmiotappv4.extensions.isNightMode
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.statusBarDarkMode
import com.alnonix.lmiotappv4.extensions.statusBarLightMode
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlViewModel
import com.taltatro.mqtt.sdk.DeviceTypeUtils
import common.FragmentClassRegistry
import dagger.hilt.android.AndroidEntryPoint
import device.DeviceControlFragments
import kotlinx.coroutines.launch
import logging.Logger
import toast.showToast

@AndroidEntryPoint(BaseActivity::class)
class DeviceControlActivity : Hilt_DeviceControlActivity() {

    companion object {
        /**
         * Used for doorLockRequestUnlock whenever the extra is absent, both when parsing and when
         * putArguments copies it on.
         */
        const val DEFAULT_FLAG = 0
        const val EXTRA_DEVICE_ID = "EXTRA_DEVICE_ID"
        const val EXTRA_DEVICE_COMBINE_TYPE = "EXTRA_DEVICE_COMBINE_TYPE"
        const val EXTRA_DOOR_LOCK_REQUEST_UNLOCK = "EXTRA_DOOR_LOCK_REQUEST_UNLOCK"
        const val EXTRA_POWER_CONTROLLER_ELIMINATE_ALARM = "EXTRA_POWER_CONTROLLER_ELIMINATE_ALARM"
    }

    /**
     * Both are set only by parseIntent and must be set before initView or putArguments reads them.
     */
    private lateinit var mDeviceId: String
    private lateinit var mCombineType: String

    /** 额外参数 */
    private var doorLockRequestUnlock: Int = DEFAULT_FLAG

    /**
     * Read from the intent with false as default and handed to the fragment unchanged.
     */
    private var powerControllerEliminateAlarm: Boolean = false

    /** 视图绑定对象 */
    val mViewBinding by viewBinding(ActivityDeviceControlBinding::inflate)

    /**
     * Stays null for induction cards, routers and failed lookups, so onResume and onNewIntent then
     * do nothing with it.
     */
    private var currentFragment: BaseDeviceFragment? = null

    /** ViewModel对象 */
    private val viewModel: DeviceControlViewModel by viewModels()

    override fun initView() {
        // 解析Intent参数
        parseIntent()
        val deviceType = mCombineType
        val appDeviceType = DeviceTypeUtils.getInstant().getAppDeviceType(deviceType)
        val appDeviceSubtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType)
        // 是否为感应卡
        val isInductionCard = "inductionCard".equals(appDeviceType, false)
        // 是否为路由器
        val isRouter = "router".equals(appDeviceType, false)
        // 两种都不是
        if (!isInductionCard && !isRouter) {
            // For example, app type "a" and subtype "b" give "_a_b", which must match a
            // DeviceControlFragments entry name exactly.
            val factoryName = "_${appDeviceType}_${appDeviceSubtype}"
            // 查找并创建控制界面
            currentFragment = try {
                // valueOf throws for a name with no entry; the catch below turns that, a missing
                // class or a failed cast into null, which leads to the toast and finish.
                val controlFragment = DeviceControlFragments.valueOf(factoryName).className
                // A class registered in FragmentClassRegistry is used first; only unregistered
                // names are loaded by reflection.
                val fragment = (FragmentClassRegistry.classMap[controlFragment]
                    ?: Class.forName(controlFragment))
                    .newInstance() as BaseDeviceFragment
                // 设置参数
                val arguments = Bundle()
                putArguments(arguments)
                fragment.arguments = arguments
                fragment
            } catch (e: Exception) {
                // The failure is logged only when Logger reports a debug build.
                if (Logger.isDebug) {
                    Log.e("DeviceControlActivity", e.toString())
                }
                null
            }
            // 实际处理Fragment
            if (currentFragment != null) {
                supportFragmentManager.commit {
                    add(mViewBinding.deviceControlContainer.id, currentFragment!!)
                }
            } else {
                // 设备无法处理
                showToast(
                    "${getString(R.string.device_not_support)} $deviceType"
                )
                finish()
            }
        } else {
            // 独立处理的设备
            val deviceFlow = viewModel.devicesFlow
            // Collection runs only while the lifecycle is at least CREATED and stops when it falls
            // below.
            lifecycle.coroutineScope.launch {
                deviceFlow.flowWithLifecycle(lifecycle, Lifecycle.State.CREATED).collect {
                }
            }
        }
        // 设置一些UI状态
        val root = mViewBinding.root
        if (isNightMode()) {
            root.statusBarDarkMode()
        } else {
            root.statusBarLightMode()
        }
        setSystemBarSizeMarginAndPadding(root, statusPaddingTop = true, navPaddingBottom = true)
        mViewBinding.deviceControlBackIv.onClick(800L) {
            // 返回
            onBackPressed()
        }
    }

    private fun parseIntent() {
        mDeviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: kotlin.run {
            finish()
            return
        }
        mCombineType = intent.getStringExtra(EXTRA_DEVICE_COMBINE_TYPE) ?: kotlin.run {
            finish()
            return
        }
        // The device id, not a separate host id, is what the view model's hostIdFlow receives.
        viewModel.hostIdFlow.value = mDeviceId
        doorLockRequestUnlock = intent.getIntExtra(EXTRA_DOOR_LOCK_REQUEST_UNLOCK, DEFAULT_FLAG)
        // 消除报警
        powerControllerEliminateAlarm =
            intent.getBooleanExtra(EXTRA_POWER_CONTROLLER_ELIMINATE_ALARM, false)
    }

    /**
     * Writes the parsed values under the same keys as the intent extras, so the fragment reads its
     * arguments as the activity read its intent.
     */
    public fun putArguments(arguments: Bundle) {
        arguments.putString(EXTRA_DEVICE_ID, mDeviceId)
        arguments.putString(EXTRA_DEVICE_COMBINE_TYPE, mCombineType)
        // 门锁相关
        arguments.putInt(EXTRA_DOOR_LOCK_REQUEST_UNLOCK, doorLockRequestUnlock)
        // 电源相关
        arguments.putBoolean(EXTRA_POWER_CONTROLLER_ELIMINATE_ALARM, powerControllerEliminateAlarm)
    }

    public fun tintBackIcon() {
        mViewBinding.deviceControlBackIv.imageTintList = ColorStateList.valueOf(Color.WHITE)
    }

    public fun setBackgroundColour(@ColorInt colour: Int) {
        mViewBinding.root.setBackgroundColor(colour)
    }

    /**
     * Because createIntent sets SINGLE_TOP, a new launch while this activity is on top arrives
     * here; the fragment already shown is kept and only receives fresh arguments.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 不是空的才进行处理
        intent ?: return
        // 覆盖当前的旧intent
        setIntent(intent)
        // 再次解析
        parseIntent()
        // 重新设置参数
        currentFragment?.also {
            val arguments = Bundle()
            putArguments(arguments)
            it.arguments = arguments
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwards the resume so the fragment can react each time the screen returns to the
        // foreground.
        currentFragment?.onActivityResume()
    }

    object Navigator {
        /** [DeviceControlActivity]跳转快捷方法 */
        public fun start(context: FragmentActivity, deviceId: String, deviceType: String) {
            // No door-lock extra is added, so the screen receives DEFAULT_FLAG for it.
            Intent(context, DeviceControlActivity::class.java).also {
                it.putExtra(EXTRA_DEVICE_ID, deviceId)
                it.putExtra(EXTRA_DEVICE_COMBINE_TYPE, deviceType)
                context.startActivity(it)
            }
        }

        /** 直接创建intent */
        public fun createIntent(
            context: Context,
            arg: Int,
            deviceId: String,
            deviceType: String
        ): Intent {
            return Intent(context, DeviceControlActivity::class.java).also {
                // 设置两个标志
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // 对应id
                it.putExtra(EXTRA_DEVICE_ID, deviceId)
                it.putExtra(EXTRA_DEVICE_COMBINE_TYPE, deviceType)
                // 门锁请求解锁
                it.putExtra(EXTRA_DOOR_LOCK_REQUEST_UNLOCK, arg)
            }
        }
    }
}
