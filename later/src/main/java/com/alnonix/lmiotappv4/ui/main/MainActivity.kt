/*
 * Hosts the app's main screen, which holds five tab fragments in one frame and shows one at a
 * time, switched by a bottom navigation bar and a voice button. initView reuses fragments found by
 * tag after recreation or builds new ones, adds them only on a fresh start, starts the MQTT
 * connection and reacts to each CONNECTED state; initData wires the clicks. The current tab name
 * is saved across recreation and doubles as the fragment tag, so onCreate can restore the visible
 * tab. Services and a Wi-Fi receiver started in onCreate are undone in onDestroy, and a back-press
 * flag that ActivityHandler clears after two seconds decides whether destroying also ends the
 * process.
 */
package com.alnonix.lmiotappv4.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.content.res.Resources
import android.util.TypedValue
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.BaseApplication
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityMainBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.service.AlarmService
import com.alnonix.lmiotappv4.service.HostReportService
import com.alnonix.lmiotappv4.utils.Theme
import com.alnonix.lmiotappv4.utils.ThemeManager
import com.taltatro.mqtt.sdk.TaltatroMqtt
import com.taltatro.mqtt.sdk.api.UdpApi
import click.onClick
import core.ConnectionState
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import toast.showToast
import n9.AreaFragment
import n9.AutoFragment
import n9.HomeFragment
import n9.HomeFragmentImpl
import n9.PersonalFragment
import n9.PersonalFragmentImpl
import n9.VoiceFragment
import speech.SpeechManager
import x7.BaseFragment
import y7.ActivityLifecycleCallback
import y7.FragmentFactory
import java.lang.ref.WeakReference
import kotlin.system.exitProcess

@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity(), ThemeManager.ThemeListener, ActivityLifecycleCallback.Listener {
    private val binding by viewBinding(ActivityMainBinding::inflate)
    private val viewModel by viewModels<MainViewModel>()
    /**
     * Created on first use and bound to the main looper. It holds the activity only weakly, so a
     * pending delayed message does not keep a destroyed activity reachable.
     */
    internal val handler by unsafeLazy { ActivityHandler(this, mainLooper) }

    /**
     * Set by the first back press and cleared by message 1 two seconds later. onDestroy also reads
     * it to decide whether to end the process.
     */
    private var backPressedOnce = false

    /**
     * The five fragment fields are assigned in initView, and any use before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mHomeFragment: HomeFragment
    internal lateinit var mAreaFragment: BaseFragment
    internal lateinit var mVoiceFragment: VoiceFragment
    internal lateinit var mAutoFragment: BaseFragment
    internal lateinit var mPersonalFragment: BaseFragment
    /**
     * Holds one of "home", "area", "auto", "personal" or "voice". These are the same strings used
     * as tags in initView, so onCreate can look the fragment up by this name.
     */
    private lateinit var mCurrentFragmentName: String

    @SuppressLint("RestrictedApi")
    override fun initData() {
        binding.apply {
            // Converts 8 dp to pixels using the system display metrics. For example, at density
            // 2.0 this gives 16 px.
            setSystemBarSizeMarginAndPadding(
                voiceFab, navMarginBottom = true,
                navMarginBottomOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).toInt()
            )
            voiceFab.onClick(800L) {
                // A tap while the voice tab is already showing starts listening. A tap from any
                // other tab only switches to the voice tab.
                if (mCurrentFragmentName == "voice") {
                    val voiceFragment = mVoiceFragment
                    // Ask for the microphone first; only start listening once it is granted
                    val granted = if (ContextCompat.checkSelfPermission(
                            voiceFragment.requireContext(),
                            Manifest.permission.RECORD_AUDIO
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        voiceFragment.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                        false
                    } else {
                        true
                    }
                    // When permission is missing, the request is launched and this tap ends there.
                    // The user has to tap again to start listening.
                    if (granted) {
                        // Stops any ongoing synthesizer speech before the recognizer starts
                        // listening.
                        if (SpeechManager.getSynthesizer().isSpeaking) {
                            SpeechManager.getSynthesizer().stopSpeaking()
                        }
                        voiceFragment.startListening()
                    }
                } else {
                    // Keeps the bar's highlighted item in step with the voice tab shown below.
                    bottomNavigationView.selectedItemId = R.id.navigation_voice
                    mCurrentFragmentName = "voice"
                    showFragment(mVoiceFragment)
                }
            }
            // Always returns true so the tapped item becomes selected. An id not listed below
            // leaves the current tab unchanged.
            bottomNavigationView.setOnNavigationItemSelectedListener { item ->
                when (item.itemId) {
                    R.id.navigation_home -> {
                        mCurrentFragmentName = "home"
                        showFragment(mHomeFragment)
                    }
                    R.id.navigation_area -> {
                        mCurrentFragmentName = "area"
                        showFragment(mAreaFragment)
                    }
                    R.id.navigation_automation -> {
                        mCurrentFragmentName = "auto"
                        showFragment(mAutoFragment)
                    }
                    R.id.navigation_personal -> {
                        mCurrentFragmentName = "personal"
                        showFragment(mPersonalFragment)
                    }
                    R.id.navigation_voice -> {
                        mCurrentFragmentName = "voice"
                        showFragment(mVoiceFragment)
                    }
                }
                true
            }
        }
        // Registers in the ThemeManager listeners, keyed by this activity; onThemeChanged is then
        // called on a theme change.
        ThemeManager.listeners[this] = this
    }

    private val mWifiStateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null action compares as false here, so it is ignored.
            if (intent?.action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION, false)) {
                val state = intent?.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                // Only DISCONNECTED and CONNECTED switch the UdpApi monitoring flag. Any other
                // state leaves it unchanged.
                if (state?.state == NetworkInfo.State.DISCONNECTED) {
                    UdpApi.monitorNetworkWithNetworkType(false)
                } else if (state?.state == NetworkInfo.State.CONNECTED) {
                    UdpApi.monitorNetworkWithNetworkType(true)
                }
            }
        }
    }

    /**
     * Hides all five fragments before showing the chosen one, so the previous tab never has to be
     * tracked. All five fields must already be set.
     */
    private fun showFragment(fragment: BaseFragment) {
        supportFragmentManager.commit {
            hide(mHomeFragment)
            hide(mAreaFragment)
            hide(mAutoFragment)
            hide(mVoiceFragment)
            hide(mPersonalFragment)
            show(fragment)
        }
    }

    override fun onThemeChanged(theme: Theme) {
        // The view model outlives recreate(), so the flag set here can be read by the recreated
        // activity.
        viewModel.themeChanged.value = true
        recreate()
    }

    private var firstResume = true
    /**
     * The first resume after creation only clears the flag. Every later resume launches
     * syncDataWithHome in viewModelScope.
     */
    override fun onActivityResumed() {
        if (!firstResume) {
            val model = viewModel
            model.viewModelScope.launch { model.syncDataWithHome() }
        }
        firstResume = false
    }

    // 按两次返回键退出应用
    override fun onBackPressed() {
        // A second press within 2000 ms calls super.onBackPressed. The flag is still true at that
        // point, so onDestroy then ends the process.
        if (backPressedOnce) {
            super.onBackPressed()
        } else {
            backPressedOnce = true
            showToast("再按一下退出应用")
            handler.sendEmptyMessageDelayed(1, 2000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty or absent saved name falls through to the home tab. A saved name relies on a
        // fragment with that tag being present, because the cast is non-null.
        savedInstanceState?.getString("fragmentName")
            ?.takeIf { it.isNotEmpty() }
            ?.let { fragName ->
                mCurrentFragmentName = fragName
                showFragment(supportFragmentManager.findFragmentByTag(mCurrentFragmentName) as BaseFragment)
            } ?: kotlin.run {
            mCurrentFragmentName = "home"
            showFragment(mHomeFragment)
        }
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mWifiStateChangeReceiver, IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        // the hosts' reports reach the app while the main screen lives (stopped in onDestroy)
        startService(Intent(this, AlarmService::class.java))
        startService(Intent(this, HostReportService::class.java))
        // Notifications the user turned off are asked for (the permission screen)
        if (!androidx.core.app.NotificationManagerCompat.from(this).areNotificationsEnabled())
            // Opens PermissionActivity with flag 1 while notifications are disabled. This runs on
            // every onCreate, including recreations.
            startActivity(Intent(this, com.alnonix.lmiotappv4.ui.permission.PermissionActivity::class.java).putExtra("flag", 1))
    }

    override fun onDestroy() {
        // Uses allowStateLoss because onDestroy can run after onSaveInstanceState, when a normal
        // commit is not allowed.
        supportFragmentManager.commit(allowStateLoss = true) {
            remove(mHomeFragment)
            remove(mAreaFragment)
            remove(mVoiceFragment)
            remove(mAutoFragment)
            remove(mPersonalFragment)
        }
        // Clears the listener set at the end of initView, so callbacks stop reaching this
        // instance.
        BaseApplication.instance.activityLifecycleCallback.listener = null
        TaltatroMqtt.getInstance().disconnectMainServer()
        TaltatroMqtt.getInstance().disconnectAllHostServer()
        stopService(Intent(this, AlarmService::class.java))
        stopService(Intent(this, HostReportService::class.java))
        unregisterReceiver(mWifiStateChangeReceiver)
        super.onDestroy()
        // Ends the process only when destruction follows the double back press, that is, while the
        // flag is still set.
        if (backPressedOnce) {
            exitProcess(0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate to restore the tab that was showing.
        outState.putString("fragmentName", mCurrentFragmentName)
    }

    override fun initView() {
        // Each tab is taken from the tag restored by the fragment manager first, then from
        // FragmentFactory, and finally by direct construction.
        mHomeFragment = supportFragmentManager.findFragmentByTag("home") as? HomeFragment
            ?: FragmentFactory.createFragment(HomeFragmentImpl::class.java.name) as? HomeFragment
            ?: HomeFragmentImpl()
        mAreaFragment = supportFragmentManager.findFragmentByTag("area") as? BaseFragment
            ?: FragmentFactory.createFragment(AreaFragment::class.java.name)
            ?: AreaFragment()
        mVoiceFragment = supportFragmentManager.findFragmentByTag("voice") as? VoiceFragment
            ?: FragmentFactory.createFragment(VoiceFragment::class.java.name) as? VoiceFragment
            ?: VoiceFragment()
        mAutoFragment = supportFragmentManager.findFragmentByTag("auto") as? BaseFragment
            ?: FragmentFactory.createFragment(AutoFragment::class.java.name)
            ?: AutoFragment()
        // Only a tagged fragment of type PersonalFragmentImpl is reused here. Any other type falls
        // through to the factory.
        mPersonalFragment = supportFragmentManager.findFragmentByTag("personal") as? PersonalFragmentImpl
            ?: FragmentFactory.createFragment(PersonalFragment::class.java.name)
            ?: PersonalFragment()
        // Adds the fragments only when the manager is empty, meaning a fresh start. After
        // recreation the restored fragments are already attached, and adding them again would
        // duplicate them.
        if (supportFragmentManager.fragments.size == 0) {
            supportFragmentManager.commit {
                add(R.id.frameLayout, mHomeFragment, "home")
                add(R.id.frameLayout, mAreaFragment, "area")
                add(R.id.frameLayout, mAutoFragment, "auto")
                add(R.id.frameLayout, mVoiceFragment, "voice")
                add(R.id.frameLayout, mPersonalFragment, "personal")
            }
        }
        val model = viewModel
        // each time the cloud's server is connected: the host known here is logged in to at once,
        // while the cloud login is restored
        lifecycleScope.launch {
            model.connectionStateFlow.collect {
                // Collection lasts as long as lifecycleScope. Each CONNECTED emission repeats both
                // steps, other states are ignored, and autoSelectHost runs concurrently as a
                // Deferred passed to restoreCloudLogin.
                if (it == ConnectionState.CONNECTED) model.restoreCloudLogin(async { model.autoSelectHost() })
            }
        }
        viewModel.connectMqtt()
        // From this point, onActivityResumed is delivered to this activity until onDestroy clears
        // the listener.
        BaseApplication.instance.activityLifecycleCallback.listener = this
    }

    class ActivityHandler(activity: MainActivity, looper: Looper) : Handler(looper) {
        private val activityRef: WeakReference<MainActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Message 1 resets the back-press flag. If the activity has already been collected,
            // nothing happens.
            if (msg.what == 1) {
                activityRef.get()?.backPressedOnce = false
            }
        }
    }
}
