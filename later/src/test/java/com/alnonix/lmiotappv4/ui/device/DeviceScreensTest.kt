/*
 * Drives the device screens end to end under Robolectric. Each test starts the app on a host whose
 * devices standIn() holds, waits until the home page's database has them, opens a screen by
 * tapping a home button, and then acts through views, menus, popups and dialogs. Results are
 * checked both on screen and at the host kept by standIn(), because group changes, switching and
 * firmware updates must reach it. The helpers share no state, but the order matters: homeWith
 * comes first, then open, then rows or popupItem, because rows exist only after the devices are
 * stored and the list has been laid out.
 */
package com.alnonix.lmiotappv4.ui.device

import android.app.Activity
import android.widget.ProgressBar
import com.alnonix.lmiotappv4.AppTestSupport.settings
import com.alnonix.lmiotappv4.AppTestSupport.toast
import com.alnonix.lmiotappv4.service.AlarmService
import com.alnonix.lmiotappv4.ui.device.control.DeviceControlActivity
import com.alnonix.lmiotappv4.ui.device.ota.DeviceOtaListActivity
import com.taltatro.mqtt.sdk.TaltatroMqtt
import grouplist.DeviceGroupAdapter
import org.robolectric.shadows.ShadowDialog
import java.math.BigInteger
import java.security.MessageDigest
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkAllItems
import com.afollestad.materialdialogs.list.checkItems
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.dialog
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.hostOf
import com.alnonix.lmiotappv4.AppTestSupport.idle
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.nextStarted
import com.alnonix.lmiotappv4.AppTestSupport.pause
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import com.alnonix.lmiotappv4.AppTestSupport.running
import com.alnonix.lmiotappv4.AppTestSupport.tap
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.ui.device.group.DeviceGroupActivity
import com.alnonix.lmiotappv4.ui.device.list.DeviceListActivity
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import androidx.lifecycle.ViewModelProvider
import datastore.PreferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import listadapter.BaseListAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stand_in.host.GroupsOtaStandIn

/** The device screens, from the home page: the device list, the device groups and the firmware updates. */
@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest {

    /**
     * Calls closeAll after each test, whether it passed or failed, so the next test does not start
     * with what this one left behind.
     */
    @After
    fun tearDown() = closeAll()

    /** The app started on a host with these devices (id to name), once it has stored them; the home page. */
    private fun homeWith(vararg devices: Pair<String, String>, setUp: (String) -> Unit = {}): Pair<MainActivity, String> {
        // The user from freshApp decides the host that the devices are added to.
        val user = freshApp()
        val hostId = hostOf(user)
        // This is stored before launch, so the value is already in place when MainActivity first
        // reads its preferences.
        PreferencesDataStore.put(PreferencesDataStore.LAST_HOST_ID, hostId)
        // Each device id is the given id followed by the host id, so ("a", "Lamp") on host "h1"
        // becomes id "ah1" named "Lamp", of type "switch"; the tests rebuild ids the same way, as
        // "a$hostId".
        devices.forEach { standIn().addDevice(hostId, it.first + hostId, "switch", it.second) }
        // setUp runs after the devices are added and before launch, so any change it makes to them
        // is what the app first reads from the host.
        setUp(hostId)
        val main = launch().get() as MainActivity
        running(AlarmService::class.java)
        // ViewModelProvider(main) returns the activity's own MainViewModel, so this is the
        // database that the home page fills.
        val database = ViewModelProvider(main)[MainViewModel::class.java].deviceRepository.database
        // Each poll takes one emission of the host's stored devices and waits until their count
        // equals the number passed in.
        await("devices not stored") { runBlocking { database.deviceDao().observeByHostId(hostId).first().size == devices.size } }
        return main to hostId
    }

    /**
     * Taps the button on the from screen, then shows the activity started by that tap; type must
     * match the class that tap starts.
     */
    private fun <T : Activity> open(from: Activity, button: Int, type: Class<T>): T {
        tap(from.findViewById(button))
        return show(type, nextStarted(from)).get()
    }

    /**
     * Without a measure and layout pass, a RecyclerView binds no rows, so
     * findViewHolderForAdapterPosition would return null; the fixed 1000 by 2000 size leaves room
     * for every row these tests use.
     */
    private fun rows(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return list
    }

    /** Picks the row of the popup menu showing. */
    private fun popupItem(position: Int) {
        // Idling first lets the popup that was opened by the last tap be built before it is
        // searched.
        idle()
        // Searches depth first and returns the first ListView found, either the view itself or one
        // nested in its children.
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Uses the most recently shown popup window; the !! fails the test if its content holds no
        // ListView, and performItemClick runs the list's item click listener for that position.
        find(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!.performItemClick(null, position, 0)
        // Idling again runs the work that the click posted, so callers can check its result at
        // once.
        idle()
    }

    /**
     * Returns the names in the adapter's current order, which is the order on screen; the cast
     * assumes the list's adapter is a BaseListAdapter of Device.
     */
    @Suppress("UNCHECKED_CAST")
    private fun names(list: RecyclerView) = (list.adapter as BaseListAdapter<Device>).data.map { it.deviceName }

    @Test
    fun deviceListSearchesAndSortsByPinyin() {
        val (main, hostId) = homeWith("a" to "客厅灯", "b" to "空调", "c" to "窗帘")
        val screen = open(main, R.id.home_devices_btn, DeviceListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // The first order is the order in which the devices were added to the host.
        await("devices not listed") { names(list) == listOf("客厅灯", "空调", "窗帘") }
        shadowOf(screen).clickMenuItem(R.id.menu_device_sort)
        popupItem(1) // by name: the pinyin order, not the characters' codes
        // By pinyin, chuang comes before ke, and ke comes before kong.
        assertEquals(listOf("窗帘", "客厅灯", "空调"), names(list))
        // Setting the text starts the search; of the three names, only 空调 contains 空.
        screen.findViewById<EditText>(R.id.search_et).setText("空")
        await("not searched") { names(list) == listOf("空调") }
        // After the search, row 0 is 空调, so the started control screen must carry its id, "b"
        // followed by the host id.
        tap(rows(list).findViewHolderForAdapterPosition(0)!!.itemView)
        val control = nextStarted(screen)
        assertEquals(DeviceControlActivity::class.java.name, control.component!!.className)
        assertEquals("b" + hostId, control.getStringExtra("EXTRA_DEVICE_ID"))
    }

    @Test
    fun groupsAreMadeChangedSwitchedAndDeletedAtTheHost() {
        val (main, hostId) = homeWith("a" to "Lamp", "b" to "Fan")
        val screen = open(main, R.id.home_groups_btn, DeviceGroupActivity::class.java)
        val host = standIn().getHost(hostId)
        // Item 0 of the groups screen's menu opens the input dialog for the new group's name.
        shadowOf(screen).clickMenuItem(0)
        val input = dialog()
        val positive = input.getActionButton(WhichButton.POSITIVE)
        input.findViewById<EditText>(R.id.md_input_message).setText("Living room 1") // 13: too long
        // The name "Living room 1" is 13 characters long, and the confirm button stays disabled
        // while the name is too long.
        assertFalse(positive.isEnabled)
        input.findViewById<EditText>(R.id.md_input_message).setText("Lights")
        tap(positive)
        // The second dialog lists the host's devices; checking all of them puts both in the new
        // group.
        dialog().also { it.checkAllItems() }.getActionButton(WhichButton.POSITIVE).let(::tap)
        val groups = GroupsOtaStandIn.on(standIn())
        // Matches a request sent to this host with these opcmd and opcode values; when several
        // match, last takes the newest.
        val made = { r: stand_in.host.HostStandIn.Request -> r.topic == hostId && r.opcmd() == "10061" && r.opcode() == "w" }
        await("group not made") { standIn().received().any(made) }
        // The new group's id is read from that request's data, not from the screen.
        val groupId = standIn().received().last(made).data["groupid"].asString
        // Compared as sets, so the order in which the host keeps the members does not matter.
        assertEquals(setOf("a$hostId", "b$hostId"), groups.members(hostId, groupId)!!.toSet())
        val list = screen.findViewById<RecyclerView>(R.id.rv)
        await("group not listed") { list.adapter!!.itemCount == 1 }

        // Taps the menu button on group row 0 and picks a popup row; as used below, 0 adds
        // devices, 1 removes them and 2 deletes the group.
        fun menu(position: Int) {
            tap(rows(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.item_group_menu_btn))
            popupItem(position)
        }
        menu(1) // remove the first device
        // In the remove dialog, checking index 0 picks the group's first device to take out.
        dialog().also { it.checkItems(intArrayOf(0)) }.getActionButton(WhichButton.POSITIVE).let(::tap)
        // This is the member count of the first group on screen, or null while no group is shown.
        val shown = { (list.adapter as DeviceGroupAdapter).data.values.firstOrNull()?.size }
        // Waits until the host and the screen both agree, because either one can change first.
        await("device not removed") { groups.members(hostId, groupId)!!.size == 1 && shown() == 1 }
        menu(0) // and put it back
        // Checking all the offered devices puts the removed one back, so both sides return to 2.
        dialog().also { it.checkAllItems() }.getActionButton(WhichButton.POSITIVE).let(::tap)
        await("device not added") { groups.members(hostId, groupId)!!.size == 2 && shown() == 2 }

        rows(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_group_switch).performClick() // a switch has no click listener of its own
        idle()
        // Every device at the host must report onoff "1" once the group's switch is turned on.
        await("group not switched on") { host.devices.values.all { it["onoff"].asString == "1" } }

        menu(2)
        // members returns null once the host no longer has the group.
        await("group not deleted") { groups.members(hostId, groupId) == null }
        await("deleted group still listed") { list.adapter!!.itemCount == 0 }
    }

    @Test
    fun devicesWithNewerFirmwareAreListedUpdatedAndFollowed() {
        val firmware = "lamp firmware 2".toByteArray()
        // BigInteger drops leading zeros, so %032x pads the digest back to 32 hex digits; a digest
        // that starts with 0x0a would otherwise print as 31 digits.
        val md5 = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(firmware)))
        // Before launch, every device at the host gets firmware_version "1" and image_type "img",
        // which are the values the update list compares against.
        val (main, hostId) = homeWith("a" to "Lamp", "b" to "Fan") { hostId ->
            standIn().getHost(hostId).devices.values.forEach { it.addProperty("firmware_version", "1"); it.addProperty("image_type", "img") }
        }
        val server = settings()
        // Each handler answers any request on its path with status 200 and the whole body.
        fun serve(path: String, body: ByteArray) = server.addHandler(path) { ex -> ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
        serve("/fw$hostId.bin", firmware)
        // a newer file for the lamp, the fan's own version for the fan
        serve("/ota$hostId.json", listOf("a" to "2", "b" to "1").joinToString(",", "[", "]") { (id, version) ->
            """{"device_id":"$id$hostId","image_type":"img","firmware_version":"$version","url":"${server.baseUrl()}/fw$hostId.bin","md5":"$md5","version_desc":"fixes","version_date":"2024-05-01"}"""
        }.toByteArray())
        // The update list's address is registered under the MQTT SDK's company and the key
        // OtaFileUrl, on the server that settings() returns.
        server.putServer(TaltatroMqtt.getInstance().company, "OtaFileUrl", server.baseUrl() + "/ota$hostId.json")
        // The app's server list URL points to that same server.
        PreferencesDataStore.put(PreferencesDataStore.SERVER_LIST_URL, server.serverListUrl())

        val devices = open(main, R.id.home_devices_btn, DeviceListActivity::class.java)
        shadowOf(devices).clickMenuItem(R.id.menu_device_ota)
        val screen = show(DeviceOtaListActivity::class.java, nextStarted(devices)).get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // Only the lamp is listed: the file offers version 2 against its 1, while the fan is
        // offered 1, which equals its own version.
        await("the lamp not offered") { list.adapter!!.itemCount == 1 }
        pause(500) // the host has told whether an update runs
        tap(rows(list).findViewHolderForAdapterPosition(0)!!.itemView)
        // Tapping the lamp's row opens a confirmation dialog; its positive button starts the
        // update.
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        await("update not finished") { toast() == screen.getString(R.string.device_ota_update_finished) }
        // The lamp's version at the host becomes "2", and that removes it from the list.
        assertEquals("2", standIn().getHost(hostId).devices["a$hostId"]!!["firmware_version"].asString)
        assertEquals(0, list.adapter!!.itemCount)
        // the progress shown on the way
        assertEquals(50, ShadowDialog.getShownDialogs().firstNotNullOf { it.findViewById<ProgressBar>(R.id.progress_bar) }.progress)
    }
}
