package com.alnonix.lmiotappv4.ui.main.fragment.personal

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.dialog
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.hostOf
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.nextStarted
import com.alnonix.lmiotappv4.AppTestSupport.server
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import com.alnonix.lmiotappv4.AppTestSupport.tap
import com.alnonix.lmiotappv4.AppTestSupport.toast
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.AppTestSupport
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.alnonix.lmiotappv4.ui.test.TestEntranceActivity
import com.alnonix.lmiotappv4.widget.AlnonixToolbar
import oem.OemManager
import com.alnonix.lmiotappv4.ui.theme.ThemeActivity
import com.alnonix.lmiotappv4.utils.Theme
import com.alnonix.lmiotappv4.utils.ThemeManager
import com.google.gson.JsonObject
import core.LoginStatus
import datastore.PreferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import stand_in.host.SettingsStandIn
import androidx.appcompat.widget.SwitchCompat

/** The personal tab's screens: the settings and what they open, the phone and its user id. */
@RunWith(RobolectricTestRunner::class)
class PersonalScreensTest {

    @After
    fun tearDown() = closeAll()

    private lateinit var hostId: String

    /** A fresh app logged in to its host, on the personal tab. */
    private fun personalTab(): MainActivity {
        val user = freshApp()
        hostId = hostOf(user)
        val main = launch().get() as MainActivity
        val vm = ViewModelProvider(main)[MainViewModel::class.java]
        await("not logged in to the host") { vm.hostLoginState.value.let { it.hostId == hostId && it.state == LoginStatus.LOGGED_HOST } }
        tap(main.findViewById(R.id.navigation_personal))
        return main
    }

    /** Taps the row titled [title] of the screen's list of rows, and shows the screen it opens. */
    private fun <T : Activity> open(from: Activity, title: Int, type: Class<T>): T {
        val rows = from.findViewById<LinearLayout>(if (from is MainActivity) R.id.personal_container else R.id.container)
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title_tv)?.text == from.getString(title) }
        tap(row)
        val next = nextStarted(from)
        assertEquals(type.name, next.component!!.className)
        return show(type, next).get()
    }

    private fun settings(): SettingsActivity = open(personalTab(), R.string.main_personal_item_settings, SettingsActivity::class.java)

    @Test
    fun hostMqttUrlIsSetToTheAppsServer() {
        val screen = open(settings(), R.string.main_personal_settings_item_host_mqtt_url, HostSettingsMqttUrlActivity::class.java)
        tap(screen.findViewById(R.id.settings_btn))
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        await("no answer") { toast() == screen.getString(R.string.operation_success) }
        val host = standIn().getHost(hostId)
        assertEquals("127.0.0.1", host.mqttUrl)
        assertEquals(server().substringAfter(':'), host.mqttPort)
    }

    @Test
    fun themeChosenIsTheAppsThemeOnceBack() {
        // a new process: no screen of an earlier test listens for the theme
        ThemeManager.listeners.clear()
        val screen = open(settings(), R.string.main_personal_settings_item_theme, ThemeActivity::class.java)
        tap(screen.findViewById(R.id.theme4))
        assertEquals(Theme.DEFAULT, ThemeManager.currentTheme)
        screen.onBackPressed()
        assertEquals(Theme.THEME_4, ThemeManager.currentTheme)
        await("theme not kept") { PreferencesDataStore[PreferencesDataStore.THEME] == Theme.THEME_4.id }
        ThemeManager.currentTheme = Theme.DEFAULT
    }

    @Test
    fun languageChosenIsChecked() {
        val screen = open(settings(), R.string.main_personal_settings_item_language, LanguageActivity::class.java)
        tap(screen.findViewById(R.id.language_english_tv))
        assertNotNull(screen.findViewById<TextView>(R.id.language_english_tv).compoundDrawablesRelative[2])
        assertNull(screen.findViewById<TextView>(R.id.language_chinese_tv).compoundDrawablesRelative[2])
    }

    @Test
    fun hostsOfTheCloudNotOnThePhoneAreFoundAndAdded() {
        val settings = settings()
        // a host the user joined elsewhere, after this phone read its hosts
        val other = hostOf(PreferencesDataStore[PreferencesDataStore.USER_ID]!!, "Office")
        val screen = open(settings, R.string.main_personal_settings_item_find_host, FindHostsActivity::class.java)
        val list = (screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout).getChildAt(1) as RecyclerView
        await("not listed") { list.adapter!!.itemCount == 1 }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        assertEquals(other, row.text)
        tap(row)
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        val db = ViewModelProvider(screen)[com.alnonix.lmiotappv4.ui.main.fragment.personal.vm.FindHostViewModel::class.java]
        await("not added") { runBlocking { db.hosts.first() }.any { it.id == other } }
        await("still listed") { list.adapter!!.itemCount == 0 }
    }

    /** Binds the number through the bind screen of the personal tab; the screen. */
    private fun bind(main: MainActivity, phone: String): BindPhoneActivity {
        val screen = open(main, R.string.main_personal_item_bind, BindPhoneActivity::class.java)
        await("account not read") { screen.findViewById<LinearLayout>(R.id.bind_linear_layout).isShown }
        screen.findViewById<TextView>(R.id.phone_number_et).text = phone
        tap(screen.findViewById(R.id.next_btn))
        await("no code sent") { ReflectionHelpers.getField<String?>(screen, "verificationCode") != null }
        screen.findViewById<TextView>(R.id.phone_code_et).text = ReflectionHelpers.getField<String>(screen, "verificationCode")
        tap(screen.findViewById(R.id.complete_btn))
        await("not bound") { screen.findViewById<LinearLayout>(R.id.unbind_linear_layout).isShown }
        return screen
    }

    @Test
    fun phoneBoundAndUnbound() {
        val screen = bind(personalTab(), "13800138000")
        assertEquals("已绑定：13800138000", screen.findViewById<TextView>(R.id.phone_unbind_tv).text.toString())
        tap(screen.findViewById(R.id.unbind_btn))
        await("not unbound") { screen.findViewById<LinearLayout>(R.id.bind_linear_layout).isShown }
        assertTrue(standIn().received().any { it.cmd == "3005" })
    }

    @Test
    fun userIdFoundByTheBoundPhoneIsTakenOn() {
        val main = personalTab()
        val user = PreferencesDataStore[PreferencesDataStore.USER_ID]!!
        bind(main, "13900139000")
        // another phone: a new user id, which the bound phone's id replaces
        PreferencesDataStore.put(PreferencesDataStore.USER_ID, "other")
        val screen = open(settings(main), R.string.main_personal_settings_item_find_user_id, FindUserIdActivity::class.java)
        screen.findViewById<TextView>(R.id.phone_et).text = "13900139000"
        tap(screen.findViewById(R.id.phone_btn))
        await("no code sent") { screen.verificationCode != null }
        screen.findViewById<TextView>(R.id.code_input_et).text = screen.verificationCode
        tap(screen.findViewById(R.id.code_btn))
        await("not found") { screen.findViewById<LinearLayout>(R.id.user_info_group).isShown }
        tap(screen.findViewById(R.id.user_info_btn))
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        assertEquals(user, PreferencesDataStore[PreferencesDataStore.USER_ID])
        assertEquals(MainActivity::class.java.name, nextStarted(screen).component!!.className)
    }

    private fun settings(main: MainActivity): SettingsActivity = open(main, R.string.main_personal_item_settings, SettingsActivity::class.java)

    @Test
    fun pushSettingKeptAtTheCloudAndShownNextTime() {
        val main = personalTab()
        val user = PreferencesDataStore[PreferencesDataStore.USER_ID]!!
        val screen = open(main, R.string.main_personal_message_push_settings, MessagePushSettingsActivity::class.java)
        screen.findViewById<SwitchCompat>(R.id.host_update_switch_compat).performClick()
        await("not kept") { SettingsStandIn.on(standIn()).pushConfig(user, hostId, "hostupdate") == "yes" }
        await("no answer") { toast() == screen.getString(R.string.setting_success) }
        val again = open(main, R.string.main_personal_message_push_settings, MessagePushSettingsActivity::class.java)
        await("not shown") { again.findViewById<SwitchCompat>(R.id.host_update_switch_compat).isChecked }
        assertEquals(false, again.findViewById<SwitchCompat>(R.id.host_settings_switch_compat).isChecked)
    }

    @Test
    fun automationsRunsListedFromTheAutoTab() {
        val user = freshApp()
        hostId = hostOf(user)
        standIn().getHost(hostId).autos["a1"] = JsonObject().apply {
            addProperty("link_id", "a1"); addProperty("link_name", "Evening"); addProperty("status", "1")
        }
        SettingsStandIn.on(standIn()).autoRan(hostId, "a1", "2024-05-01 19:00:00")
        SettingsStandIn.on(standIn()).autoRan(hostId, "a1", "2024-05-01 20:00:00")
        val main = launch().get() as MainActivity
        tap(main.findViewById(R.id.navigation_automation))
        val autos = main.findViewById<RecyclerView>(R.id.auto_rv)
        await("no automation") { autos.adapter!!.itemCount == 1 }
        autos.measure(0, 0)
        autos.layout(0, 0, 1000, 2000)
        assertTrue(autos.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick())
        val next = nextStarted(main)
        assertEquals(RecordActivity::class.java.name, next.component!!.className)
        val screen = show(RecordActivity::class.java, next).get()
        await("runs not listed") { screen.findViewById<TextView>(R.id.record_count_tv).text == screen.getString(R.string.record_count, 2) }
        assertEquals("Evening", screen.title)
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 2000)
        // newest first, the day above its first run only
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("20:00:00", first.findViewById<TextView>(R.id.item_rv_record_date_time_tv).text.toString())
        assertEquals(screen.getString(R.string.record_auto_show), first.findViewById<TextView>(R.id.item_rv_record_tv).text.toString())
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_rv_record_date_tv).visibility)
    }

    @Test
    fun downloadPageShowsTheQrCodeTheServerListNames() {
        val main = personalTab()
        val server = AppTestSupport.settings()
        server.putServer(OemManager.mOEM.info().code, "app_down_url", server.baseUrl() + "/download/qr_$hostId.png")
        PreferencesDataStore.put(PreferencesDataStore.SERVER_LIST_URL, server.serverListUrl())
        val screen = open(main, R.string.main_personal_item_apk_download, DownloadActivity::class.java)
        await("the QR picture not fetched") { "/download/qr_$hostId.png" in server.requests() }
        // the tester's entrance is behind the title
        tap(screen.findViewById<AlnonixToolbar>(R.id.toolbar).toolbar)
        assertEquals(TestEntranceActivity::class.java.name, nextStarted(screen).component!!.className)
    }
}
