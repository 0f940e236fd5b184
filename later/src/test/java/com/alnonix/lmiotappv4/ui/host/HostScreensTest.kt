/*
 * Exercises the host screens under Robolectric: switching the current host from the home tab,
 * adding hosts from a LAN search or a QR text, and joining devices through permit join. It also
 * covers the host detail with its subpages. Tests reach each screen as a user would, tapping a
 * view and then turning the intent it started into a running activity with opened, which also
 * checks the target class. Checks read the host kept by standIn(), the messages it received
 * filtered by opcmd, toasts, or the Room database behind MainViewModel. The local await advances
 * the main looper by 20 ms on each poll, so delayed main-thread work runs while a test waits.
 */
package com.alnonix.lmiotappv4.ui.host

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.SlaveAdapter
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.alnonix.alnonix_mqtt_sdk.service.UDPGetService
import com.alnonix.alnonix_mqtt_sdk.service.UDPSendService
import com.alnonix.lmiotappv4.AppTestSupport
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.dialog
import com.alnonix.lmiotappv4.AppTestSupport.enter
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.hostOf
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.newId
import com.alnonix.lmiotappv4.AppTestSupport.nextStarted
import com.alnonix.lmiotappv4.AppTestSupport.pause
import com.alnonix.lmiotappv4.AppTestSupport.running
import com.alnonix.lmiotappv4.AppTestSupport.runStartedServices
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.showingDialog
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import com.alnonix.lmiotappv4.AppTestSupport.tap
import com.alnonix.lmiotappv4.AppTestSupport.toast
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.ui.WebTestSupport.bridge
import com.alnonix.lmiotappv4.ui.WebTestSupport.call
import com.alnonix.lmiotappv4.ui.WebTestSupport.scan
import com.alnonix.lmiotappv4.ui.WebTestSupport.signedInHost
import com.alnonix.lmiotappv4.ui.device.add.DeviceHostAddActivity
import com.alnonix.lmiotappv4.ui.device.add.DeviceNormalAddActivity
import com.alnonix.lmiotappv4.ui.html.DeviceAddActivity
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.alnonix.lmiotappv4.ui.qr.QrScanActivity
import androidx.lifecycle.ViewModelProvider
import config.AppConfig
import core.LoginStatus
import datastore.PreferencesDataStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration
import com.alnonix.lmiotappv4.ui.main.fragment.home.HomeSettingsActivity
import kotlinx.coroutines.flow.first
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.alnonix.lmiotappv4.service.AlarmService
import com.alnonix.lmiotappv4.service.HostReportService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import stand_in.host.DevicesStandIn
import stand_in.host.HostsStandIn

/**
 * The host screens: switching and adding hosts, adding a device by permit join, the host's detail
 * with its pages, the firmware update, the slave hosts and the read-attribute timeout.
 */
@RunWith(RobolectricTestRunner::class)
class HostScreensTest {

    /**
     * closeAll runs after every test; the LAN test also calls it itself before stopping its LAN
     * host.
     */
    @After
    fun tearDown() = closeAll()

    /**
     * A getter, so each use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun MainActivity.model() = ViewModelProvider(this)[MainViewModel::class.java]

    /** Waits while the main looper's clock runs (the detail's requests go one after another, a short pause between). */
    private fun await(what: String, condition: () -> Boolean) = AppTestSupport.await(what) {
        // Each poll moves the main looper's clock 20 ms ahead and runs whatever became due before
        // the condition is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    /** The host's detail: the home tab's home settings, then its host entry. */
    private fun detail(main: MainActivity): HostDetailActivity {
        // Two hops, the home settings and then the host entry; each opened checks the started
        // class before showing it.
        tap(main.findViewById(R.id.home_settings_tv))
        val settings = opened(main, HomeSettingsActivity::class.java)
        tap(settings.findViewById(R.id.host_layout))
        return opened(settings, HostDetailActivity::class.java)
    }

    /** The host list: the home tab's list of hosts, then its manager. */
    private fun hostList(main: MainActivity): HostListActivity {
        tap(main.findViewById(R.id.home_host_name_tv))
        // The host name opens a dialog whose positive button leads to the host manager instead of
        // picking a host.
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        return opened(main, HostListActivity::class.java)
    }

    /** The screen the tap started, shown. */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        val next = nextStarted(from)
        // Fails on a class-name mismatch if the tap started some other screen, before trying to
        // show it.
        assertEquals(type.name, next.component!!.className)
        return show(type, next).get()
    }

    /**
     * Keeps the messages the standIn() host received with the given opcmd, e.g. "10043" in the
     * reboot check.
     */
    private fun requests(opcmd: String) = standIn().received().filter { it.opcmd() == opcmd }

    /**
     * Sets a connected TYPE_WIFI network as the active one; the LAN and QR tests call it before
     * opening the add screen.
     */
    private fun wifi() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
    )

    /**
     * Clicks the item at index in the plain list dialog now showing, as a tap on that row would.
     */
    private fun pick(index: Int) = (dialog().getListAdapter() as PlainListDialogAdapter).itemClicked(index)

    @Test
    fun theHomeTabsHostListSwitchesTheCurrentHost() {
        val user = freshApp()
        val home = hostOf(user, "Home")
        val office = hostOf(user, "Office")
        // The last-host preference picks which of the two hosts the launched app logs into, as the
        // next await checks.
        PreferencesDataStore.put(PreferencesDataStore.LAST_HOST_ID, home)
        val main = launch().get() as MainActivity
        val model = main.model()
        await("not logged in") { model.hostLoginStateFlow.value.let { it.hostId == home && it.state == LoginStatus.LOGGED_HOST } }

        tap(main.findViewById<TextView>(R.id.home_host_name_tv))
        val hosts = runBlocking { model.hostListFlow.first() }
        // Picks the row at the office's index in hostListFlow, which the test takes as the
        // dialog's row order.
        pick(hosts.indexOfFirst { it.id == office })
        await("not switched") { model.hostLoginStateFlow.value.let { it.hostId == office && it.state == LoginStatus.LOGGED_HOST } }
        // Switching closes the dialog and rewrites the last-host preference to the office.
        assertNull(showingDialog())
        assertEquals(office, PreferencesDataStore[PreferencesDataStore.LAST_HOST_ID])
        await("the home tab doesn't show it") { main.findViewById<TextView>(R.id.home_host_name_tv).text == "Office" }
    }

    @Test
    fun aHostFoundOnTheLanIsAddedOverItsOwnBroker() {
        // signedInHost returns the host id and the main activity; only the activity is needed
        // here.
        val main = signedInHost().second
        val newHost = newId("h")
        val lan = AppTestSupport.LanHost(newHost, "someone else")
        // The LAN host runs apart from the host standIn() returns, so finally stops it even when
        // an assertion fails.
        try {
            wifi()
            running(HostReportService::class.java)
            val list = hostList(main)
            tap(list.findViewById(R.id.add_host_button))
            opened(list, DeviceHostAddActivity::class.java)
            // Opening the add screen starts exactly one of each UDP service; runStartedServices
            // runs them and returns how many there were.
            assertEquals(1, runStartedServices(UDPGetService::class.java))
            assertEquals(1, runStartedServices(UDPSendService::class.java))
            await("no search") { lan.discovery.searches().isNotEmpty() }
            // The first found host is picked, and the user's id must then appear among that LAN
            // host's users.
            pick(0)
            await("not registered at the host") { lan.standIn.getHost(newHost).users.containsKey(AppConfig.getUserId()) }
            await("not told") { toast() == app.getString(R.string.host_add_host_success) }
            // Besides the host's registration and the toast, the new host must be stored in Room.
            assertNotNull(runBlocking { main.model().deviceRepository.database.hostDao().findById(newHost) })
        } finally {
            closeAll()
            lan.stop()
        }
    }

    @Test
    fun aHostsQrTextRegistersTheUser() {
        val main = signedInHost().second
        wifi()
        running(HostReportService::class.java)
        val list = hostList(main)
        tap(list.findViewById(R.id.add_host_button))
        val add = opened(list, DeviceHostAddActivity::class.java)
        tap(add.findViewById(R.id.qr_scanner_tv))
        val scanner = opened(add, QrScanActivity::class.java)
        val newHost = newId("h")
        standIn().addHost(newHost)
        // The scanned text is "#Host#" followed by the host id, after which the user is registered
        // there as "admin".
        scan(scanner, "#Host#$newHost")
        await("not registered at the host") { standIn().getHost(newHost).users[AppConfig.getUserId()] == "admin" }
    }

    @Test
    fun offWifiTheDialogsQrButtonOpensTheScanner() {
        val main = signedInHost().second
        // Robolectric's phone is on mobile data, and the screen closes before the host report service connects
        shadowOf(app).declareComponentUnbindable(ComponentName(app, HostReportService::class.java))
        val list = hostList(main)
        tap(list.findViewById(R.id.add_host_button))
        val add = show(DeviceHostAddActivity::class.java, nextStarted(list))
        // Off Wi-Fi, the dialog's positive button starts the scanner and finishes the add screen.
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        assertEquals(QrScanActivity::class.java.name, nextStarted(add.get()).component!!.className)
        assertTrue(add.get().isFinishing)
        // The controller is taken down by hand because the add screen was shown through show
        // rather than opened.
        add.pause().stop().destroy()
    }

    @Test
    fun aDeviceJoinsThroughPermitJoinAndIsNamedAndShownOnTheHomePage() {
        val devices = DevicesStandIn.on(standIn())
        val (hostId, main) = signedInHost()
        val add = permitJoinOpened(devices, hostId)

        // join returns true when the device joined while permit join was open on the host.
        assertTrue(devices.join(hostId, "d9$hostId", "0100", "0001", "Lamp 2"))
        // The count text changes once the joined device reaches the add screen.
        await("the device is not shown") { add.findViewById<TextView>(R.id.count_tv).text == "1个" }
        tap(add.findViewById(R.id.rename_tv))
        enter("Desk lamp")
        // The name entered on the add screen's card is stored on the host's device.
        await("not renamed at the host") { standIn().getHost(hostId).devices["d9$hostId"]?.get("device_name")?.asString == "Desk lamp" }
        // Setting isChecked runs the switch's change listener, so no tap is needed to put the
        // device on the home page.
        add.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.show_on_home_page_btn).isChecked = true
        val database = main.model().deviceRepository.database
        await("not on the home page") { runBlocking { database.homeItemDao().countByHostId(hostId) } == 1 }
    }

    /** The device-add page's LAN scan for a light opens the permit-join screen, and the host opens joining. */
    private fun permitJoinOpened(devices: DevicesStandIn, hostId: String): DeviceNormalAddActivity {
        running(AlarmService::class.java)
        val page = show(DeviceAddActivity::class.java, Intent(app, DeviceAddActivity::class.java).putExtra("hostId", hostId)).get()
        // Calls the page's jsAddDevice bridge with a LANScan redirect for one device type, which
        // opens DeviceNormalAddActivity and has the host open permit join.
        call(bridge(page.webView!!), "jsAddDevice",
            "{\"redirect_type\":\"LANScan\",\"details_device_type\":[{\"device_type\":\"0100\",\"zone_id\":\"0001\"}]}")
        val add = opened(page, DeviceNormalAddActivity::class.java)
        await("permit join not opened") { devices.isPermitJoinOpen(hostId) }
        return add
    }

    @Test
    fun aSecondDeviceJoiningReplacesTheFirstsCard() {
        val devices = DevicesStandIn.on(standIn())
        val hostId = signedInHost().first
        val add = permitJoinOpened(devices, hostId)

        assertTrue(devices.join(hostId, "d9$hostId", "0100", "0001", "Lamp 2"))
        await("the first device is not shown") { add.findViewById<TextView>(R.id.count_tv).text == "1个" }
        assertTrue(devices.join(hostId, "d8$hostId", "0100", "0001", "Lamp 3"))
        await("the second device is not shown") { add.findViewById<TextView>(R.id.count_tv).text == "2个" }
        val cards = add.findViewById<FrameLayout>(R.id.device_show_layout)
        // Only one card is kept: the second join replaces the first, so the frame holds Lamp 3
        // alone while the count reads two.
        assertEquals(1, cards.childCount)
        assertEquals("Lamp 3", cards.getChildAt(0).findViewById<TextView>(R.id.rename_tv).text.toString())
    }

    @Test
    fun theDetailShowsAndChangesTheHost() {
        val (hostId, main) = signedInHost()
        val host = standIn().getHost(hostId)
        val screen = detail(main)
        // The detail first shows the host's version and the disarmed state before any change.
        await("no version") { screen.findViewById<TextView>(R.id.firmware_project_version_tv).text.contains(host.version) }
        await("no security") { screen.findViewById<TextView>(R.id.security_tv).text == screen.getString(R.string.host_detail_tv_security, "disarmed") }

        tap(screen.findViewById(R.id.host_name_tv))
        enter("Cabin")
        await("not renamed") { host.name == "Cabin" && screen.findViewById<TextView>(R.id.host_name_tv).text == "Cabin" }

        tap(screen.findViewById(R.id.system_time_layout))
        // Setting the time stores a time on the host, and the screen shows that same string.
        await("the time not set") { host.time != null && screen.findViewById<TextView>(R.id.system_time_tv).text == host.time }

        tap(screen.findViewById(R.id.security_layout))
        await("not armed") { host.security && screen.findViewById<TextView>(R.id.security_tv).text == screen.getString(R.string.host_detail_tv_security, "armed") }

        tap(screen.findViewById(R.id.channel_tv))
        val types = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // Picks the second item, index 1, of the channel dialog's list, which sets the host's type
        // to "2".
        types.performItemClick(types.adapter.getView(1, null, types), 1, 1)
        await("type not set") { host.type == "2" }

        tap(screen.findViewById(R.id.reboot_btn))
        // The reboot counts once a 10043 message addressed to the host's topic is received and the
        // reboot toast shows.
        await("no reboot") { requests("10043").any { it.topic == hostId } && toast() == screen.getString(R.string.host_detail_reboot) }
    }

    @Test
    fun theDetailsPagesShowTheMakerAndSetTheReadTimeout() {
        val (hostId, main) = signedInHost()
        val screen = detail(main)
        tap(screen.findViewById(R.id.manufacturer_info_tv))
        val maker = opened(screen, ManufacturerInfoActivity::class.java)
        // The maker page must show text containing 127.0.0.1.
        await("no maker") { maker.findViewById<TextView>(R.id.manufacturer_info_tv).text.contains("127.0.0.1") }

        tap(screen.findViewById(R.id.communication_layout))
        val timeout = opened(screen, HostReadAttrTimeoutSettingsActivity::class.java)
        val count = timeout.findViewById<EditText>(R.id.edit_text)
        // The timeout page first reads a count of 3 from the host.
        await("not read") { count.text.toString() == "3" }
        timeout.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.switch_compat).isChecked = true
        count.setText("5")
        tap(timeout.findViewById(R.id.save_btn))
        await("not saved") { toast() == timeout.getString(R.string.setting_success) }
        // The last 01013 message with opcode "x" is the save, carrying the switched-on flag and
        // the count of 5.
        val saved = requests("01013").last { it.opcode() == "x" }.data
        assertEquals(true, saved.get("flag").asBoolean)
        assertEquals(5, saved.get("cnt").asInt)
    }

    @Test
    fun theHostIsRemovedOnceNoOtherUserHasIt() {
        val (hostId, main) = signedInHost()
        val screen = detail(main)
        // A second user is added to the host, so the first removal must be refused.
        standIn().addHostUser(hostId, "someone else", "user")
        // The remove button is only enabled once the detail has loaded the host's status.
        await("no status") { screen.findViewById<Button>(R.id.remove_btn).isEnabled }
        tap(screen.findViewById(R.id.remove_btn))
        val remove = opened(screen, RemoveHostActivity::class.java)
        tap(remove.findViewById(R.id.remove_host_btn))
        await("not refused") { toast() == remove.getString(R.string.host_detail_remove_has_other_user) }

        standIn().getHost(hostId).users.remove("someone else")
        // 900 ms pass before the same button is tapped a second time.
        pause(900)
        tap(remove.findViewById(R.id.remove_host_btn))
        await("not removed") { remove.isFinishing }
        // With no other user left, removal takes this user off the host and finishes the remove
        // screen.
        assertTrue(AppConfig.getUserId() !in standIn().getHost(hostId).users)
        // Counts the 7001 messages so far, so only backups sent after the removal are checked
        // below.
        val backups = standIn().received().count { it.cmd == "7001" }
        // The remove screen's OK result is delivered to the detail by hand, which then drops the
        // host from Room and finishes.
        shadowOf(screen).receiveResult(Intent(screen, RemoveHostActivity::class.java), Activity.RESULT_OK, null)
        await("still stored") { runBlocking { main.model().deviceRepository.database.hostDao().findById(hostId) } == null }
        // A later 7001 message whose content lacks the host id shows that the host list was backed
        // up without it.
        await("the host list not backed up") { standIn().received().filter { it.cmd == "7001" }.drop(backups).any { hostId !in it.data.get("content").asString } }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theFirmwareUpdateShowsTheHostsProgress() {
        val (hostId, main) = signedInHost()
        running(HostReportService::class.java)
        val screen = detail(main)
        val entry = screen.findViewById<TextView>(R.id.firmware_update_tv)
        await("no version") { screen.findViewById<TextView>(R.id.firmware_os_tv).text.isNotEmpty() }
        tap(entry)
        val update = opened(screen, HostUpdateActivity::class.java)
        tap(update.findViewById(R.id.update_btn))
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        // A progress of 109 on the host and the shown progress layout mark a started update.
        await("not started") { standIn().getHost(hostId).progress == 109 && update.findViewById<LinearLayout>(R.id.update_progress_layout).isShown }
        repeat(4) { HostsStandIn.on(standIn()).advanceUpdate(hostId) }
        val button = update.findViewById<Button>(R.id.update_btn)
        // Four advanceUpdate steps bring the update to its end, and the button then shows the
        // success text.
        await("not done") { button.text == update.getString(R.string.host_update_success) }
    }

    @Test
    fun slaveHostsAreFoundAddedSyncedAndListedForTheGroup() {
        val (hostId, main) = signedInHost()
        running(HostReportService::class.java)
        val slaveId = newId("h")
        standIn().addHost(slaveId).name = "Garage"
        val screen = detail(main)
        tap(screen.findViewById(R.id.slave_host_settings_layout))
        val search = opened(screen, SlaveHostActivity::class.java)
        val list = search.findViewById<RecyclerView>(R.id.rv)
        // Each slave found by the search becomes an item of the SlaveAdapter's data.
        await("not found") { (list.adapter as SlaveAdapter).data.any { it.slaveId == slaveId } }
        val position = (list.adapter as SlaveAdapter).data.indexOfFirst { it.slaveId == slaveId }
        // the slave's row, as the list shows it
        list.scrollToPosition(position)
        await("not shown") { list.findViewHolderForAdapterPosition(position) != null }
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView as LinearLayout
        // The row's third child asks the host for a device sync, checked as a 01017 message with
        // data_type "device".
        tap(row.getChildAt(2))
        await("no sync") { requests("01017").any { it.topic == hostId && it.data.get("data_type")?.asString == "device" } }
        // The row's second child adds the slave, checked by its toast and a 10054 message with
        // opcode "w" naming the slave.
        tap(row.getChildAt(1))
        await("not added") { toast() == search.getString(R.string.host_detail_slave_host_settings_search_add_success) }
        assertTrue(requests("10054").any { it.opcode() == "w" && it.data.get("slave_id")?.asString == slaveId })

        tap(screen.findViewById(R.id.group_host_settings_tv))
        // The group entry opens the same SlaveHostActivity, which then lists only the added slave.
        val group = opened(screen, SlaveHostActivity::class.java)
        await("not listed") { (group.findViewById<RecyclerView>(R.id.rv).adapter as SlaveAdapter).data.map { it.slaveId } == listOf(slaveId) }
    }
}
