/*
 * Sets up process-wide state when the app starts, then hands WorkManager a configuration built on
 * the injected worker factory. onCreate runs these steps in order. It publishes itself as instance
 * and builds AppComponent. It points the device-state and key-value caches at their files and
 * gives the shared stores this context. It identifies the user to the MQTT client. It picks night
 * mode and the theme from saved preferences. Two seconds later it starts crash reporting, push and
 * speech, each only if the saved third-party flag is true.
 */
package com.alnonix.lmiotappv4

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import com.iflytek.cloud.SpeechUtility
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.utils.Theme
import com.alnonix.lmiotappv4.utils.ThemeManager
import com.taltatro.mqtt.sdk.TaltatroMqtt
import config.AppConfig
import oem.OemManager
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.Crashes
import datastore.KVCache
import datastore.PreferencesDataStore
import debug.DebugConfig
import com.afollestad.materialdialogs.MaterialDialog as AppDialog
import flow.StateFlows
import kotlinx.coroutines.launch
import push.PushInitializer
import router.AppComponent
import skin.SkinResources
import speech.SpeechContext
import worker.AppWorkerFactory
import y7.ActivityLifecycleCallback
import java.io.File
import javax.inject.Inject
import kotlin.properties.Delegates

open class BaseApplication : Application(), Configuration.Provider {

    lateinit var appComponent: AppComponent
    @Inject
    lateinit var pushInit: PushInitializer
    @Inject
    lateinit var mWorkerFactory: AppWorkerFactory
    lateinit var appRouter: AppDialog

    /** Tells the main screen when the app comes back to the foreground. */
    val activityLifecycleCallback = ActivityLifecycleCallback()

    companion object {
        // Assigned at the start of onCreate; Delegates.notNull throws IllegalStateException if
        // this is read before then.
        var instance: BaseApplication by Delegates.notNull()
    }

    fun startCrashes() {
        // Only an exact true starts AppCenter crash reporting; a missing (null) or false flag
        // skips it.
        if (PreferencesDataStore.get<Boolean>(PreferencesDataStore.thirdPartyEnabled) == true) {
            AppCenter.start(this, Crashes::class.java)
        }
    }

    fun initPush() {
        if (PreferencesDataStore.get<Boolean>(PreferencesDataStore.thirdPartyEnabled) == true) {
            pushInit.init(this)
        }
    }

    fun initSpeech() {
        if (PreferencesDataStore.get<Boolean>(PreferencesDataStore.thirdPartyEnabled) == true) {
            // SpeechContext receives the application before the speech SDK utility is created, and
            // both happen under the same third-party check as push and crashes.
            SpeechContext.app = this
            SpeechUtility.createUtility(applicationContext, "appid=YOUR_IFLYTEK_APP_ID")
        }
    }

    /**
     * Relaunches the launcher activity in a cleared new task, then ends the process with status 0;
     * if the package has no launch intent, neither step runs and the process keeps going.
     */
    fun restartApp() {
        //获取启动Intent
        val intent = getPackageManager().getLaunchIntentForPackage(getPackageName())
        intent?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(it)
            Runtime.getRuntime().exit(0) //结束当前
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        appComponent = AppComponent(this)
        registerActivityLifecycleCallbacks(activityLifecycleCallback)

        DebugConfig.SE_DEBUG_ENABLE = false
        DebugConfig.IS_DEBUG = false
        DebugConfig.SE_DEBUG_ONLY = false

        //更新系统设备状态缓存路径
        val stateCache = KVCache.Store()
        // The device-state file sits under DeviceStatusManager.cacheDir; loading runs in
        // DeviceStatusManager.scope, so onCreate continues without waiting and in-memory state can
        // be empty until the load finishes.
        stateCache.path = DeviceStatusManager.cacheDir + File.separator + "device_state_cache.cache"
        //加载设备状态缓存到内存
        DeviceStatusManager.scope.launch {
            DeviceStatusManager.loadCache(stateCache)
        }

        //设置KV缓存
        KVCache.kv_cache_file =
            filesDir.absolutePath + File.separator + "KVCache" + File.separator + "kv.cache"
        PreferencesDataStore.context = this

        StateFlows.flow_context = this

        // Who the app is to the cloud and the hosts: every request carries it.
        TaltatroMqtt.getInstance().run {
            setUserId(AppConfig.getUserId())
            setOs("android")
            setCompany(OemManager.mOEM.info().code)
            initDeviceTypeUtils(filesDir.path)
        }

        var isNight = PreferencesDataStore.get<Boolean>(PreferencesDataStore.night)
        // A missing preference counts as false, here and for follow below.
        isNight = isNight ?: false

        var follow = PreferencesDataStore.get<Boolean>(PreferencesDataStore.follow)
        follow = follow ?: false

        // Follow takes priority over night: follow=true with night=true still gives
        // MODE_NIGHT_FOLLOW_SYSTEM; night=true with follow=false gives MODE_NIGHT_YES.
        when {
            follow -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            isNight -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }


        val themeId = PreferencesDataStore.get<Int>(PreferencesDataStore.THEME)

        ThemeManager.setTheme(
            listOf(
                Theme.DEFAULT,
                Theme.THEME_2,
                Theme.THEME_3,
                Theme.THEME_4,
                Theme.THEME_5,
                Theme.THEME_6,
                Theme.THEME_7
            ).find {
                // An id matching none of the seven listed themes, or no saved id, falls back to
                // Theme.DEFAULT.
                it.id == themeId
            } ?: Theme.DEFAULT
        )

        // Reads the theme chosen just above, so it must come after ThemeManager.setTheme.
        SkinResources.Holder.instance.res = ThemeManager.currentTheme.res
        // Runs on the main thread two seconds after onCreate.
        Handler(Looper.getMainLooper()).postDelayed({
            startCrashes()
            initPush()
            initSpeech()
        }, 2000)
    }

    /**
     * Builds a new Configuration on each read; mWorkerFactory is lateinit, so a read before
     * injection throws UninitializedPropertyAccessException.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(mWorkerFactory)
            .build()

}
