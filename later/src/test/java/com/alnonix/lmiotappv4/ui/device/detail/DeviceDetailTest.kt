/*
 * Drives the device detail screen end to end under Robolectric. Each test seeds devices on the
 * host that standIn() returns, then launches MainActivity so the app stores them in its Room
 * database. It then opens DeviceDetailActivity with the stored record as its extra. Checks read
 * the screen, the Room record and the properties the host keeps after taps and dialog entries.
 * Every device id is the given id with hostId appended, so each lookup appends hostId too. The
 * rows helpers read each screen's list in a fixed order, or as sorted labels, so the checks do not
 * depend on list order.
 */
package com.alnonix.lmiotappv4.ui.device.detail

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkItem
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.dialog
import com.alnonix.lmiotappv4.AppTestSupport.enter
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.hostOf
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.runStartedServices
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import com.alnonix.lmiotappv4.AppTestSupport.tap
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.alnonix.lmiotappv4.service.AlarmService
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.google.gson.JsonObject
import datastore.PreferencesDataStore
import stand_in.host.DevicesStandIn
import adapter.DeviceBindAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.AppTestSupport.nextStarted
import com.alnonix.lmiotappv4.ui.device.detail.activity.DeviceBindActivity
import com.alnonix.lmiotappv4.ui.device.control.DeviceControlActivity
import com.alnonix.lmiotappv4.ui.device.detail.activity.MutualControlActivity
import adapter.MutualControlAdapter
import detailfragment.CurtainDetailFragment
import repository.HomeRepository
import org.robolectric.Shadows.shadowOf
import detailfragment.LightDetailFragment
import detailfragment.SensorDetailFragment
import detailfragment.ZigbeeGateLockDetailFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The device detail: rename, room, home page, remove, and the rows of a light, a curtain, a sensor and a lock. */
@RunWith(RobolectricTestRunner::class)
class DeviceDetailTest {

    /**
     * Set in start for each test; every device id and area id built in this class ends with it.
     */
    private lateinit var hostId: String
    /**
     * Only set by detailOf or by a test that launches MainActivity itself, so any test reading it
     * must first do one of those, or the lateinit access throws.
     */
    private lateinit var database: AppDatabase

    @Before
    fun start() {
        DevicesStandIn.on(standIn())
        // freshApp gives a user, and hostOf gives that user's host id, which is stored as the last
        // host before any screen is launched.
        val user = freshApp()
        hostId = hostOf(user)
        PreferencesDataStore.put(PreferencesDataStore.LAST_HOST_ID, hostId)
    }

    /**
     * closeAll runs after every test, whether it passed or failed.
     */
    @After
    fun close() = closeAll()

    /** A device of the host, of type [type]/[zone], with the state [state]. */
    private fun device(id: String, type: String, zone: String, name: String, vararg state: Pair<String, String>) =
        standIn().addDevice(hostId, id + hostId, type, name).apply {
            // The zone is stored as a plain property beside the type that addDevice takes.
            addProperty("zone_id", zone)
            // Each extra pair becomes a string property on the device, e.g. "trans_time" to "20"
            // adds trans_time = "20".
            state.forEach { (k, v) -> addProperty(k, v) }
        }

    /** The main screen stores the host's devices; the detail screen of [id] as its caller opens it. */
    private fun detailOf(id: String): DeviceDetailActivity {
        // The detail screen needs the stored record as its extra, so the main screen must run
        // first for its repository to store the host's devices.
        val main = launch().get() as MainActivity
        database = ViewModelProvider(main)[MainViewModel::class.java].deviceRepository.database
        // The device appears in Room some time after launch, so this polls until findById finds it
        // under id + hostId.
        await("the device is not stored") { runBlocking { database.roomDao().findById(id + hostId) } != null }
        val device = runBlocking { database.roomDao().findById(id + hostId) }
        // The record read inside runBlocking is passed as EXTRA_DEVICE, and the started detail
        // screen is returned.
        return show(DeviceDetailActivity::class.java, Intent().putExtra(DeviceDetailActivity.EXTRA_DEVICE, device)).get()
    }

    private fun DeviceDetailActivity.rows(): List<TextView> {
        // The !! fails the test when no fragment sits in frameLayout.
        val layout = supportFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView() as LinearLayout
        // Every child is cast to TextView, so a detail layout holding any other view makes this
        // throw.
        return (0 until layout.childCount).map { layout.getChildAt(it) as TextView }
    }

    @Test
    fun renamesSetsTheRoomShowsOnTheHomePageAndRemoves() {
        device("lamp", "0100", "0001", "Lamp")
        val host = standIn().getHost(hostId)
        // Two areas are seeded: a level-0 floor and a level-1 kitchen whose parent_id is that
        // floor.
        host.areas["f$hostId"] = JsonObject().apply { addProperty("area_id", "f$hostId"); addProperty("area_name", "Ground"); addProperty("area_level", "0") }
        // The room dialog's first item, picked below with checkItem(0), must be the kitchen for
        // the later await to pass.
        host.areas["k$hostId"] = JsonObject().apply {
            addProperty("area_id", "k$hostId"); addProperty("area_name", "Kitchen"); addProperty("area_level", "1"); addProperty("parent_id", "f$hostId")
        }
        val detail = detailOf("lamp")
        val lamp = host.devices.getValue("lamp$hostId")

        tap(detail.findViewById(R.id.rename_btn))
        enter("Desk lamp")
        // The rename is checked on the host's JsonObject and on screen here, and in the Room
        // record on the next line.
        await("not renamed") { lamp.get("device_name").asString == "Desk lamp" && detail.findViewById<TextView>(R.id.device_name_tv).text == "Desk lamp" }
        assertEquals("Desk lamp", runBlocking { database.roomDao().findById("lamp$hostId")!!.deviceName })

        Thread.sleep(900) // the buttons take one tap in 800 ms
        // The room dialog is only tapped once both areas are stored for this host, so this waits
        // for exactly two.
        await("no rooms") { runBlocking { database.areaDao().observeByHost(hostId).first().size == 2 } }
        tap(detail.findViewById(R.id.area_reset_btn))
        dialog().checkItem(0)
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        // Putting the lamp in the kitchen stores the kitchen's id under area_two_id on the host
        // and shows its name.
        await("not put in the kitchen") { lamp.get("area_two_id")?.asString == "k$hostId" && detail.findViewById<TextView>(R.id.area_tv).text == "Kitchen" }

        detail.findViewById<android.view.View>(R.id.show_on_home_page_btn).performClick() // a switch has no click listener: it toggles
        // The home item's id equals the device id, so the lamp's presence on the home page is
        // checked by id.
        await("not on the home page") { runBlocking { database.homeItemDao().observeByHostId(hostId).first().any { it.id == "lamp$hostId" } } }

        tap(detail.findViewById(R.id.remove_btn))
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        // Removal is done once the host no longer holds the device and the detail screen is
        // finishing.
        await("not removed") { !host.devices.containsKey("lamp$hostId") && detail.isFinishing }
    }

    @Test
    fun aLightSetsItsChangeTime() {
        device("lamp", "0100", "0001", "Lamp", "trans_time" to "20")
        val detail = detailOf("lamp")
        assertEquals(LightDetailFragment::class.java, detail.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.javaClass)
        // The stored trans_time of 20 is shown as "2" in the first row.
        await("the change time is not shown") { detail.rows()[0].text == detail.getString(R.string.device_switch_light_color_change_duration, "2") }
        tap(detail.rows()[0])
        enter("3")
        // Entering "3" is stored as "30", the inverse of how 20 was shown as 2.
        await("not set") { standIn().getHost(hostId).devices.getValue("lamp$hostId").get("trans_time").asString == "30" }
    }

    @Test
    fun aCurtainOpenedFromItsControlScreenReversesItsMotor() {
        // The curtain starts with curtain_dire "0"; tapping the detail's first row must turn it to
        // "1".
        device("curtain", "0202", "0001", "Curtain", "curtain_dire" to "0", "percent" to "14")
        val main = launch().get() as MainActivity
        // Unlike detailOf, this test reaches the detail through the home page and the control
        // screen.
        database = ViewModelProvider(main)[MainViewModel::class.java].deviceRepository.database
        await("the device is not stored") { runBlocking { database.roomDao().findById("curtain$hostId") } != null }
        // the user had put the curtain on the home page: a tap opens its control screen, whose detail button the detail
        runBlocking { HomeRepository(database).setDeviceOnHome(database.roomDao().findById("curtain$hostId")!!, true) }
        val home = main.findViewById<RecyclerView>(R.id.home_rv)
        // The first home row's item view is a TextView that shows the device name once the home
        // list has loaded.
        await("not on the home page") { (home.findViewHolderForAdapterPosition(0)?.itemView as? TextView)?.text == "Curtain" }
        tap(home.findViewHolderForAdapterPosition(0)!!.itemView)
        // nextStarted(main) yields the intent the home tap started, and show launches it; the
        // detail is opened the same way from the control screen.
        val control = show(DeviceControlActivity::class.java, nextStarted(main)).get()
        await("the control screen does not show the curtain") { control.findViewById<TextView>(R.id.device_name_tv)?.text == "Curtain" }
        await("its place not shown") { control.findViewById<TextView>(R.id.status_tv).text.contains("20%") }
        tap(control.findViewById(R.id.detail_btn))
        val detail = show(DeviceDetailActivity::class.java, nextStarted(control)).get()
        assertEquals(CurtainDetailFragment::class.java, detail.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.javaClass)
        tap(detail.rows()[0])
        await("not reversed") { standIn().getHost(hostId).devices.getValue("curtain$hostId").get("curtain_dire").asString == "1" }
    }

    @Test
    fun aSensorAndALockShowTheirBattery() {
        device("smoke", "0402", "0028", "Smoke", "elect_quantity" to "80")
        device("lock", "000A", "0001", "Door", "elect_quantity" to "55")
        val sensor = detailOf("smoke")
        assertEquals(SensorDetailFragment::class.java, sensor.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.javaClass)
        // The sensor's battery is its second row, and elect_quantity "80" is passed to
        // device_battery unchanged.
        await("the sensor's battery is not shown") { sensor.rows()[1].text == sensor.getString(R.string.device_battery, "80") }
        // database was set by detailOf above, so the lock's record can be read without launching
        // the main screen again.
        val device = runBlocking { database.roomDao().findById("lock$hostId") }
        val lock = show(DeviceDetailActivity::class.java, Intent().putExtra(DeviceDetailActivity.EXTRA_DEVICE, device)).get()
        assertEquals(ZigbeeGateLockDetailFragment::class.java, lock.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.javaClass)
        // The lock shows its battery in its first row, "55" passed through unchanged.
        await("the lock's battery is not shown") { lock.rows()[0].text == lock.getString(R.string.device_battery, "55") }
    }

    @Test
    fun aPausedScreenNoLongerHearsAnyDeviceItFollowed() {
        device("lamp", "0100", "0001", "Lamp")
        device("hall", "0100", "0001", "Hall", "trans_time" to "20")
        val hall = detailOf("hall")
        runStartedServices(AlarmService::class.java) // the host's reports reach the screens
        // show returns the controller rather than the activity, so the test can drive pause and
        // resume on the lamp's screen.
        val lamp = show(DeviceDetailActivity::class.java, Intent().putExtra(DeviceDetailActivity.EXTRA_DEVICE, runBlocking { database.roomDao().findById("lamp$hostId") }))
        // the lamp's screen also follows the hall light; on resuming it adds its own listener again
        var heard = false
        // A listener for the hall light is added while the lamp screen is paused. Resuming and
        // pausing again must leave no listener of that screen answering.
        DeviceStatusManager.addDeviceListener(lamp.pause().get(), "hall$hostId") { _, _ -> heard = true }
        lamp.resume().pause()
        // Reset before the push, so only a report after the second pause can set it.
        heard = false
        standIn().pushDeviceState(hostId, "hall$hostId", "trans_time", "50")
        // The hall screen showing "5" for the pushed "50" proves the report was delivered before
        // heard is checked.
        await("the hall light's screen not told") { hall.rows()[0].text == hall.getString(R.string.device_switch_light_color_change_duration, "5") }
        assertFalse("the paused lamp screen still hears the hall light", heard)
    }

    @Test
    fun bindsACurtainToTheDevice() {
        device("panel", "0100", "0001", "Panel")
        device("curtain", "0202", "0001", "Curtain")
        val detail = detailOf("panel")
        // The bind screen is started directly for the panel's record, and nextStarted hands back
        // its intent to show.
        DeviceBindActivity.start(detail, runBlocking { database.roomDao().findById("panel$hostId") }!!, 1)
        val bind = show(DeviceBindActivity::class.java, nextStarted(detail)).get()
        val list = bind.findViewById<RecyclerView>(R.id.recyclerView)
        // With two devices seeded, only one item is listed: the panel it is started for is not
        // among them.
        await("the curtain is not listed") { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        // Bound once the host stores the curtain's id under switch_bind_0 and the adapter's
        // bindDeviceId names it too.
        await("not bound") {
            standIn().getHost(hostId).devices.getValue("panel$hostId").get("switch_bind_0")?.asString == "curtain$hostId" &&
                (list.adapter as DeviceBindAdapter).bindDeviceId == "curtain$hostId"
        }
    }

    /** The rows of the mutual control list: "title:" a group, "in:" a device in it, "free:" one in no group. */
    private fun MutualControlActivity.rows(): List<String> =
        (findViewById<RecyclerView>(R.id.recyclerView).adapter as MutualControlAdapter).items.map {
            // Items of any other type become "-", and since "-" sorts before letters, every
            // expected list starts with it.
            when (it.type) {
                MutualControlAdapter.TITLE -> "title:" + it.groupName
                MutualControlAdapter.CHECKED -> "in:" + it.name
                MutualControlAdapter.IN_DEVICES -> "free:" + it.name
                else -> "-"
            }
        }.sorted()

    private fun MutualControlActivity.row(text: String): android.view.View {
        val index = (findViewById<RecyclerView>(R.id.recyclerView).adapter as MutualControlAdapter).items.indexOfFirst {
            // The text after the first colon is matched against either name or groupName, so
            // "in:Hall" and "free:Hall" find the same first item.
            it.name == text.substringAfter(":") || it.groupName == text.substringAfter(":")
        }
        // When nothing matches, indexOfFirst gives -1, no view holder exists there, and the !!
        // fails the test.
        return findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(index)!!.itemView
    }

    @Test
    fun mutualControlGroupsAreListedCreatedEmptiedAndDeleted() {
        // Only the panel is given commun_mode "485"; hall and stairs are the switches it can group
        // with.
        device("panel", "0100", "0001", "Panel", "commun_mode" to "485")
        device("hall", "0100", "0002", "Hall")
        device("stairs", "0100", "0001", "Stairs")
        val detail = detailOf("panel")
        // The panel detail's second row opens the mutual control screen.
        tap(detail.rows()[1])
        val mutual = show(MutualControlActivity::class.java, nextStarted(detail)).get()
        val none = "title:" + mutual.getString(R.string.device_switch_mutual_control_cur_device_disable)
        // Before any group exists, both other switches are free and the only title is the
        // device_switch_mutual_control_cur_device_disable text.
        await("the switches are not listed") { mutual.rows() == listOf("-", "free:Hall", "free:Stairs", none) }

        // Hall picked and saved: a new group, named by the user, holds it and this switch
        tap(mutual.row("free:Hall"))
        // Saving goes through the menu item with id MutualControlActivity.defaultAction, clicked
        // through the activity's shadow, and then asks for the group's name.
        shadowOf(mutual).clickMenuItem(MutualControlActivity.defaultAction)
        enter("Lights")
        val ours = "title:Lights" + mutual.getString(R.string.device_switch_mutual_control_cur_device_enable)
        // After saving, Hall and the panel are in the group, and its title joins the entered name
        // with the enable text.
        await("no group") { mutual.rows() == listOf("-", "free:Stairs", "in:Hall", "in:Panel(当前设备)", ours) }

        tap(mutual.row("in:Hall").findViewById(R.id.device_remove_iv))
        // Removing Hall frees it again while the panel and the group stay.
        await("Hall is not out") { mutual.rows() == listOf("-", "free:Hall", "free:Stairs", "in:Panel(当前设备)", ours) }

        tap(mutual.row(ours).findViewById(R.id.delete_textView))
        // Deleting the group returns the list to its first state.
        await("the group is not deleted") { mutual.rows() == listOf("-", "free:Hall", "free:Stairs", none) }
    }
}
