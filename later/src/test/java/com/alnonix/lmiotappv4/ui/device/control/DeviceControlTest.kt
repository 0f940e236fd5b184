/*
 * Opens the control page for one device type at a time and checks two things: that the device
 * state reported by the host kept by standIn() appears on the page, and that the page's controls
 * change that device there. Most tests call open, which fills the shared lateinit fields hostId,
 * deviceId, screen and database; device, view, text, press and drag all read those fields, so they
 * work only after open has run. The infrared tests go through a steps screen where each step is a
 * fragment added over the one before, and the helpers always act on the last one. Waits poll with
 * await, and each press first pauses.
 */
package com.alnonix.lmiotappv4.ui.device.control

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.location.LocationManager
import android.widget.EditText
import com.alnonix.lmiotappv4.ui.WebTestSupport.bridge
import com.alnonix.lmiotappv4.ui.WebTestSupport.call
import com.alnonix.lmiotappv4.ui.device.control.fragment.infraredtransponder.InfraredChildCreateActivity
import com.alnonix.lmiotappv4.ui.device.control.fragment.jdlock.JDLockControlActivity
import com.alnonix.lmiotappv4.ui.device.control.fragment.jdlock.JDLockListActivity
import com.alnonix.lmiotappv4.ui.html.DeviceAddActivity
import com.clj.fastble.JdLockStandIn
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import stand_in.host.LockIrStandIn
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.dialog
import com.alnonix.lmiotappv4.AppTestSupport.enter
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.hostOf
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.newId
import com.alnonix.lmiotappv4.AppTestSupport.nextStarted
import com.alnonix.lmiotappv4.AppTestSupport.pause
import com.alnonix.lmiotappv4.AppTestSupport.runStartedServices
import com.alnonix.lmiotappv4.AppTestSupport.running
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.showingDialog
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import com.alnonix.lmiotappv4.AppTestSupport.tap
import com.alnonix.lmiotappv4.AppTestSupport.toast
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.service.AlarmService
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import datastore.PreferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The device control screen, opened from the home page: each type's page shows its device's state and controls it at the host. */
@RunWith(RobolectricTestRunner::class)
class DeviceControlTest {

    /**
     * Calls closeAll after each test, whether it passed or failed.
     */
    @After
    fun close() = closeAll()

    /**
     * Set by open; the Bluetooth lock test sets it directly.
     */
    private lateinit var hostId: String
    private lateinit var deviceId: String
    private lateinit var screen: DeviceControlActivity
    /**
     * Set by open from MainViewModel, and used by open to write the home page row.
     */
    private lateinit var database: com.alnonix.lmiotappv4.persistence.AppDatabase

    /** A device of this type (its device_type and zone_id) at the user's host, put on the home page and tapped there. */
    private fun open(type: String, zone: String, name: String, state: JsonObject.() -> Unit = {}): DeviceControlActivity {
        val user = freshApp()
        hostId = hostOf(user)
        deviceId = newId("d")
        PreferencesDataStore.put(PreferencesDataStore.LAST_HOST_ID, hostId)
        // zone_id is set first and state is applied afterwards, so state can change it; both are
        // in place before launch, so the app reads them together with the device.
        standIn().addDevice(hostId, deviceId, type, name).apply { addProperty("zone_id", zone); state() }
        val main = launch().get() as MainActivity
        // Services started during launch are run here, before waiting on the database.
        runStartedServices(AlarmService::class.java)
        database = ViewModelProvider(main)[MainViewModel::class.java].deviceRepository.database
        // Each poll takes one emission for this device id and waits until it is no longer null.
        await("the device is not stored") { runBlocking { database.deviceDao().observeById(deviceId).first() != null } }
        // Room refuses queries on the main thread by default, so the insert runs on a thread and
        // join waits for it, which makes the row exist before the home page is searched.
        thread { // as the home page editor stores it
            database.runInTransaction {
                // Writes a home_item row with itemType 1, order 0, and empty icon and area name,
                // showing this device under its own name.
                database.openHelper.writableDatabase.execSQL(
                    "INSERT INTO home_item (hostId, itemType, `order`, id, icon, name, areaName) VALUES (?, 1, 0, ?, '', ?, '')", arrayOf(hostId, deviceId, name)
                )
            }
        }.join()
        val list = main.findViewById<RecyclerView>(R.id.home_rv)
        var item: View? = null
        // Each poll looks through the home list's current children for a TextView whose text is
        // the device name; if names repeat, the first match is taken.
        await("not on the home page") {
            item = (0 until list.childCount).map { list.getChildAt(it) }.find { (it as? TextView)?.text == name }
            item != null
        }
        tap(item!!)
        // The screen field is set here, which makes view, text, press and drag usable.
        screen = show(DeviceControlActivity::class.java, nextStarted(main)).get()
        return screen
    }

    /**
     * The device's JSON as the host holds it; the !! fails the test if the host has no such
     * device.
     */
    private fun device(): JsonObject = standIn().getHost(hostId).devices[deviceId]!!
    private fun <T : View> view(id: Int): T = screen.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun press(id: Int) {
        // Waits 900 ms before every tap, so presses that follow each other are spaced apart.
        pause(900)
        tap(view(id))
    }

    /** The user drags the bar to [progress] and lets go. */
    private fun drag(id: Int, progress: Int) {
        val bar = view<SeekBar>(id)
        // Setting progress from code does not call the listener's touch callbacks, so
        // onStopTrackingTouch is called by hand, the way letting go of the bar would.
        bar.progress = progress
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
    }

    @Test
    fun aTypeWithNoPageIsToldUnsupportedAndTheScreenCloses() {
        // The toast joins the type and zone passed in: "0100" and "0001" give "01000001".
        open("0100", "0001", "Lamp")
        await("not told") { toast() == "This device is not supported 01000001" && screen.isFinishing }
    }

    @Test
    fun curtainOpensAndGoesToAPlace() {
        open("0202", "0001", "Curtain")
        // The test expects a reported "14" to show as 20%, and further down a drag to 50 to reach
        // the host as "32".
        standIn().pushDeviceState(hostId, deviceId, "percent", "14") // the motor reports its place
        await("its place not shown") { text(R.id.status_tv).contains("20%") }
        press(R.id.open_btn)
        await("not opened") { device()["onoff"].asString == "open" && text(R.id.status_tv).startsWith("open") }
        drag(R.id.seek_bar, 50)
        await("not moved to half") { device()["percent"].asString == "32" && text(R.id.status_tv).contains("50%") }
    }

    @Test
    fun colourLightSwitchesOnAndTakesBrightnessAndColour() {
        // The state lambda sets onoff "off" and lumin "30" at the host before launch, which the
        // page shows as "Off, brightness 30%".
        open("0102", "0001", "Colour light") { addProperty("onoff", "off"); addProperty("lumin", "30") }
        await("its state not shown") { text(R.id.status_msg_tv) == "Off, brightness 30%" }
        press(R.id.power_btn)
        // A drag to 79 is expected to store lumin "80" and to show 80%.
        drag(R.id.light_seekBar, 79)
        await("not on at 80%") { device()["onoff"].asString == "on" && device()["lumin"].asString == "80" && text(R.id.status_msg_tv) == "On, brightness 80%" }
    }

    @Test
    fun dryingRackGoesUpAndLightsUp() {
        open("0E00", "0001", "Drying rack") { addProperty("motor", "stop"); addProperty("lighting", "off") }
        await("its state not shown") { text(R.id.msg_tv).startsWith("Motor: stop, light: off") }
        // The two presses are separate commands, and the await checks that both took effect at the
        // host.
        press(R.id.up_btn)
        press(R.id.light_btn)
        await("not rising with its light on") {
            device()["motor"].asString == "rising" && device()["lighting"].asString == "on" && text(R.id.msg_tv).startsWith("Motor: rising, light: on")
        }
    }

    @Test
    fun freshAirUnitSwitchesOnAndChangesItsWindSpeed() {
        open("1600", "0001", "Fresh air") { addProperty("onoff", "off"); addProperty("wind_speed", "1") }
        await("its state not shown") { text(R.id.state_tv) == "Off, wind speed 1" }
        press(R.id.switch_btn)
        // One press of the wind speed button is expected to raise the speed from 1 to 2.
        press(R.id.wind_speed_btn)
        await("not on at speed 2") { device()["onoff"].asString == "on" && device()["wind_speed"].asString == "2" && text(R.id.state_tv) == "On, wind speed 2" }
    }

    @Test
    fun humanPresenceSensorShowsWhatItSensesAndTakesItsSensitivity() {
        // The same device_type as the six-in-one test; only zone_id differs, and each test expects
        // different state views.
        open("0402", "000E", "Presence") { addProperty("status", "01"); addProperty("sensitivity", "3") }
        await("its state not shown") { view<View>(R.id.state_move_dtv).isSelected && text(R.id.sensitivity_tv) == "3" }
        // A pushed status of "03" must select the exist view and clear the move view.
        standIn().pushDeviceState(hostId, deviceId, "status", "03")
        await("a report not shown") { view<View>(R.id.state_exist_dtv).isSelected && !view<View>(R.id.state_move_dtv).isSelected }
        press(R.id.sensitivity_layout)
        // enter types the value into the dialog that the press opened.
        enter("7")
        await("the sensitivity not set") { device()["sensitivity"].asString == "7" && text(R.id.sensitivity_tv) == "7" }
    }

    @Test
    fun sixInOnePresenceSensorShowsWhatItSensesAndTakesItsSensitivity() {
        open("0402", "000F", "Presence 6 in 1") { addProperty("status", "02"); addProperty("sensitivity", "3") }
        await("its state not shown") { view<View>(R.id.state_life_fallow_dtv).isSelected && text(R.id.sensitivity_tv) == "3" }
        press(R.id.sensitivity_layout)
        enter("5")
        await("the sensitivity not set") { device()["sensitivity"].asString == "5" && text(R.id.sensitivity_tv) == "5" }
    }

    @Test
    fun sceneSwitchKeyRunsTheSceneBoundToIt() {
        val sceneId = newId("s")
        // The scene is added to the host inside the state lambda, so it exists before launch.
        open("0700", "0003", "Scene switch") {
            standIn().getHost(hostId).scenes[sceneId] = JsonObject().apply { addProperty("scene_id", sceneId); addProperty("scene_name", "Evening") }
        }
        val key = screen.findViewById<android.widget.LinearLayout>(R.id.scene_switch_keys_layout)
        // The layout holds three key views; child 1 reads "Key 2".
        await("its keys not shown") { key.childCount == 3 && (key.getChildAt(1) as TextView).text == "Key 2: no scene" }
        // the dialog offers the scenes the page has read when it opens (the host's sync stores them after the device):
        // until the host's scene is there, the user closes it and taps the key again
        await("the host's scenes not offered") {
            pause(900)
            tap(key.getChildAt(1))
            (dialog().getRecyclerView().adapter!!.itemCount == 1).also { if (!it) dialog().dismiss() }
        }
        // Taken after the loop, so this is the dialog that offers the host's one scene.
        val items = dialog().getRecyclerView()
        await("the scene not shown") { items.childCount == 1 }
        tap(items.getChildAt(0))
        // Binding key 2 (child 1) writes switch_bind_1; the ?. makes a missing property keep the
        // poll waiting instead of throwing.
        await("not bound") { device()["switch_bind_1"]?.asString == sceneId && (key.getChildAt(1) as TextView).text == "Key 2: Evening" }
    }

    /**
     * The getter calls LockIrStandIn.on(standIn()) again at each use.
     */
    private val ir get() = LockIrStandIn.on(standIn())

    /** The IR forwarder's appliances' screen, opened from its page's settings, and its first step of adding one. */
    private fun addAppliance(): InfraredChildCreateActivity {
        open("0061", "0001", "IR remote")
        // running is called with AlarmService before the settings are pressed.
        running(AlarmService::class.java)
        press(R.id.settings_iv)
        val steps = show(InfraredChildCreateActivity::class.java, nextStarted(screen)).get()
        // The add button belongs to the first step, the fragment on top once the screen starts.
        tap(top(steps, R.id.infrared_child_add_btn))
        return steps
    }

    /** The row reading [text] in the step on top (each step is added over the one before), scrolled to as a user would. */
    private fun row(steps: InfraredChildCreateActivity, text: String) {
        var found: View? = null
        await("no row $text") {
            // Returns false, so polling goes on, while the top fragment has no view or no list
            // yet.
            val list = steps.supportFragmentManager.fragments.last().view?.findViewById<RecyclerView>(R.id.recycler_view) ?: return@await false
            found = (0 until list.childCount).map { list.getChildAt(it) }.find { (it as TextView).text == text }
            // When the row is not among the rows laid out, the list scrolls by half its height,
            // and the next poll looks again.
            if (found == null) list.scrollBy(0, list.height / 2)
            found != null
        }
        tap(found!!)
    }

    /**
     * Acts only on the last fragment added; requireView throws if that fragment has no view.
     */
    private fun <T : View> top(steps: InfraredChildCreateActivity, id: Int): T = steps.supportFragmentManager.fragments.last().requireView().findViewById(id)

    @Test
    fun infraredForwarderAddsATvByMatchingItsRemoteAndSendsItsKey() {
        val steps = addAppliance()
        row(steps, "TV")
        row(steps, "Acme")
        for (key in 1..4) { // each test key of the remote's: sent, and the TV responds
            // Before key n is tapped, exactly n - 1 codes have been sent; key 3, for example,
            // waits for 2.
            await("key $key not shown") { top<TextView>(steps, R.id.key_name_tv).text.isNotEmpty() && ir.sentCodes(hostId, deviceId).size == key - 1 }
            pause(900)
            tap(top(steps, R.id.key_icon_iv))
            // After the tap, the count reaches n and the response buttons become visible.
            await("key $key not sent") { ir.sentCodes(hostId, deviceId).size == key && top<View>(steps, R.id.btn_layout).visibility == View.VISIBLE }
            pause(900)
            // Telling the page that the TV responded moves on to the next test key.
            tap(top(steps, R.id.response_btn))
        }
        row(steps, "TV")
        row(steps, "power")
        // The last code sent must equal this exact string once the TV's power row is tapped.
        await("the TV's power key not sent") { ir.sentCodes(hostId, deviceId).last() == "1#1#101/1" }
    }

    @Test
    fun infraredForwarderLearnsAKeyOfARemoteAndSendsIt() {
        val steps = addAppliance()
        // This row starts a new learned remote, whose name is typed in the dialog that follows.
        row(steps, "Learn a remote")
        enter("Radio")
        row(steps, "Radio")
        tap(top(steps, R.id.infrared_learn_btn))
        // pressRemoteKey is polled until it returns true, that is, once the forwarder is learning.
        await("not learning") { ir.pressRemoteKey(hostId, deviceId) }
        // Waits for an input dialog to show, which asks for the learned key's name.
        await("the learned key's name not asked") { showingDialog()?.findViewById<EditText>(R.id.md_input_message) != null }
        enter("Volume")
        row(steps, "Volume")
        // singleOrNull requires exactly one code to have been sent, and it must start with
        // "default_device".
        await("the learned key not sent") { ir.sentCodes(hostId, deviceId).singleOrNull()?.startsWith("default_device") == true }
    }

    /**
     * Builds a fresh array at each call, one holding songs "1" Morning and "2" Evening, both by
     * "Band".
     */
    private fun songs() = JsonArray().apply {
        for ((id, song) in listOf("1" to "Morning", "2" to "Evening")) add(JsonObject().apply { addProperty("id", id); addProperty("name", song); addProperty("artist", "Band") })
    }

    @Test
    fun wisePlayerPlaysAndSkips() {
        open("B001", "0001", "Music") { add("songs", songs()) }
        await("its song not shown") { text(R.id.music_song_tv) == "Morning (paused)" }
        press(R.id.music_play_btn)
        // The list text joins the song names with a newline, in array order.
        await("not playing") { device()["play_stat"]?.asString == "1" && text(R.id.music_song_tv) == "Morning (playing)" && text(R.id.music_list_tv) == "Morning\nEvening" }
        press(R.id.music_next_btn)
        await("not on the next song") { text(R.id.music_song_tv) == "Evening (playing)" }
    }

    @Test
    fun sbkPlayerShowsItsSceneMusicAndPlays() {
        // The scene array holds only the second song, so the scene list shows "Evening".
        open("B002", "0001", "Scenes") { add("songs", songs()); add("scene", JsonArray().apply { add(songs()[1]) }) }
        await("its song and scene not shown") { text(R.id.music_song_tv) == "Morning (paused)" && text(R.id.music_list_tv) == "Evening" }
        press(R.id.music_play_btn)
        await("not playing") { device()["play_stat"]?.asString == "1" && text(R.id.music_song_tv) == "Morning (playing)" }
    }
    

    @Test
    fun jdLockOnTheHostUnlocksWithItsPassword() {
        open("000A", "E321V000A02", "Door") {
            // The lock is added to the host with password "135790" and the same zone_id as the
            // device.
            ir.addZigbeeLock(hostId, deviceId, "000A", "Door", "135790").addProperty("zone_id", "E321V000A02")
        }
        await("its state not shown") { text(R.id.jd_lock_state_tv) == "Locked" }
        press(R.id.jd_lock_unlock_btn)
        // "111111" is not the lock's password, so the page must report it as wrong before the
        // right one is tried.
        enter("111111")
        await("a wrong password not told") { text(R.id.jd_lock_state_tv) == "Wrong password" }
        press(R.id.jd_lock_unlock_btn)
        enter("135790")
        await("not unlocked") { text(R.id.jd_lock_state_tv) == "Unlocked" }
    }

    /** The phone's Bluetooth and location on, the location permissions granted. */
    private fun bluetoothReady() {
        val app = RuntimeEnvironment.getApplication()
        // Turns on the default Bluetooth adapter, the GPS provider and both location permissions
        // before any Bluetooth screen opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // Resets JdLockStandIn, so binding and password counts start from nothing in each test.
        JdLockStandIn.reset()
    }

    @Test
    @Config(qualifiers = "h720dp") // a phone tall enough to show the lock's passwords below its actions
    fun jdLockIsBoundOverBluetoothListedAndTakesAndRemovesAPassword() {
        // open is not used here, so only hostId is set; screen stays unset, and view, text and
        // press cannot be used in this test.
        hostId = hostOf(freshApp())
        bluetoothReady()
        val app = RuntimeEnvironment.getApplication()
        val addPage = show(DeviceAddActivity::class.java, Intent(app, DeviceAddActivity::class.java).putExtra("hostId", hostId)).get()
        // Calls jsAddDevice through the page's web bridge with redirect_type "JDLock", which
        // starts the lock list screen.
        call(bridge(addPage.webView!!), "jsAddDevice", "{\"redirect_type\":\"JDLock\",\"details_device_type\":[]}")
        val locks = show(JDLockListActivity::class.java, nextStarted(addPage)).get()
        // assertTrue fails the test if the menu item was not clicked.
        assertTrue(shadowOf(locks).clickMenuItem(R.string.device_control_jd_lock_add))
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        val list = locks.findViewById<RecyclerView>(R.id.recycler_view)
        // The only row must end with the lock's serial, and JdLockStandIn must report the lock as
        // bound.
        await("not bound and listed") { JdLockStandIn.isBound() && list.childCount == 1 && (list.getChildAt(0) as TextView).text.endsWith(JdLockStandIn.SERIAL) }
        tap(list.getChildAt(0))
        val lock = show(JDLockControlActivity::class.java, nextStarted(locks)).get()
        val passwords = lock.findViewById<RecyclerView>(R.id.pwd_list_rv)
        tap(lock.findViewById(R.id.add_pwd_tv))
        dialog().findViewById<EditText>(R.id.add_password_et).setText("246810")
        // Confirms the dialog with the password "246810".
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        // Both the lock and the list must hold one password before removal is tried.
        await("the password not added and listed") { JdLockStandIn.passwordCount() == 1 && passwords.childCount == 1 }
        pause(900)
        // The remove button sits inside the password's own row.
        tap(passwords.getChildAt(0).findViewById(R.id.remove_btn))
        await("the password not removed") { JdLockStandIn.passwordCount() == 0 && passwords.childCount == 0 }
        pause(900)
        tap(lock.findViewById(R.id.add_pwd_tv))
        // Checking the admin box makes the next password the administrator's.
        dialog().findViewById<android.widget.CheckBox>(R.id.add_password_admin_cb).isChecked = true
        dialog().findViewById<EditText>(R.id.add_password_et).setText("135790")
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        await("the administrator's password not added and listed") { JdLockStandIn.passwordCount() == 1 && passwords.childCount == 1 }
    }
}
