/*
 * Runs the tester screens reached from TestEntranceActivity, which each test opens directly with
 * an intent, mostly for the host from signedInHost. Tests set up data on the other side or in the
 * local database, tap through to a screen, and read the result from its adapter and laid-out rows,
 * with await wherever updates arrive later. choose serves the records screen's device and
 * automation pickers, and the MQTT test ends by relaunching the main screen to see the saved
 * server in use.
 */
package com.alnonix.lmiotappv4.ui.test

import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.alnonix.lmiotappv4.AppTestSupport.anyDialog
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.dialog
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.nextStarted
import com.alnonix.lmiotappv4.AppTestSupport.runStartedServices
import com.alnonix.lmiotappv4.service.AlarmService
import com.alnonix.lmiotappv4.AppTestSupport.server
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import com.alnonix.lmiotappv4.AppTestSupport.tap
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.ui.WebTestSupport.signedInHost
import com.google.gson.JsonObject
import com.taltatro.mqtt.sdk.TaltatroMqtt
import core.ConnectionState
import kotlinx.coroutines.runBlocking
import datastore.PreferencesDataStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import adapter.LogAdapter
import recycler.RecordAdapter
import stand_in.host.SettingsStandIn

/**
 * The tester screens, from the tester's entrance (the download page opens it): the MQTT server
 * setting, the live report of the host's events, and the records the host logged.
 */
@RunWith(RobolectricTestRunner::class)
class TesterScreensTest {

    @After
    fun tearDown() = closeAll()

    /** Picks the list dialog's row and confirms it. */
    private fun choose(index: Int) {
        // Picks a row of the showing list dialog by index, then confirms with the positive button.
        val list = dialog()
        val rows = list.getRecyclerView()
        // Exact 1000 by 2000 specs give the dialog's list a real size, so it lays out its rows and
        // the row at index has a view holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1000, 2000)
        tap(rows.findViewHolderForAdapterPosition(index)!!.itemView)
        tap(list.getActionButton(WhichButton.POSITIVE))
    }

    @Test
    fun mqttServerSavedAndUsedAtTheNextConnect() {
        freshApp()
        val app = RuntimeEnvironment.getApplication()
        val entrance = show(TestEntranceActivity::class.java, Intent(app, TestEntranceActivity::class.java)).get()
        tap(entrance.findViewById(R.id.settings_mqtt_config_btn))
        val screen = show(TestMqttConfigActivity::class.java, nextStarted(entrance)).get()
        // The port is the text after the first colon of server(); the address is replaced with
        // localhost.
        val port = server().substringAfter(':')
        screen.findViewById<TextView>(R.id.mqtt_url_et).text = "localhost"
        screen.findViewById<TextView>(R.id.mqtt_port_et).text = port
        screen.findViewById<TextView>(R.id.mqtt_account_et).text = "tester"
        tap(screen.findViewById(R.id.save_btn))
        // The screen saves address and port joined by a colon as one URI, and the account under
        // its own key.
        await("not saved") { PreferencesDataStore[PreferencesDataStore.MQTT_SERVER_URI] == "localhost:$port" }
        assertEquals("tester", PreferencesDataStore[PreferencesDataStore.MQTT_USER_NAME])

        // the app starts again from its launcher, and connects there
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, nextStarted(screen).component)
        // Dropping the current connection makes the next launch connect anew, with the saved URI.
        TaltatroMqtt.getInstance().disconnectMainServer()
        val main = ViewModelProvider(launch().get() as MainActivity)[MainViewModel::class.java]
        await("not connected") { main.connectionState.value == ConnectionState.CONNECTED }
        // The main service now reports the saved address and port.
        assertEquals("localhost:$port", TaltatroMqtt.getInstance().mainService!!.serverIp)
    }

    @Test
    fun theMonitorLogsTheHostsLiveReports() {
        val hostId = signedInHost().first
        runStartedServices(AlarmService::class.java) // the main screen's alarm service hears the host
        val app = RuntimeEnvironment.getApplication()
        val entrance = show(TestEntranceActivity::class.java, Intent(app, TestEntranceActivity::class.java).putExtra("hostId", hostId)).get()
        tap(entrance.findViewById(R.id.monitoring_data_report_btn))
        val monitor = show(TestMonitorDateReportActivity::class.java, nextStarted(entrance)).get()
        // logs is taken from the adapter once; the awaits below see new entries only as they land
        // in that same list.
        val logs = (monitor.findViewById<RecyclerView>(R.id.recycler_view).adapter as LogAdapter).logs

        standIn().pushDeviceState(hostId, "d1", "onoff", "1")
        // The pushed state of d1 must appear as a log line with the device-state prefix that names
        // d1.
        await("the lamp's report not logged") { logs.any { it.startsWith("设备状态") && "d1" in it } }
        // Every logged line has been laid out as a row.
        await("the report not shown") { monitor.findViewById<RecyclerView>(R.id.recycler_view).childCount == logs.size }
    }

    @Test
    fun aDeviceLeftOutOfTheReportStaysUncheckedWhenTheListComesAgain() {
        val (hostId, main) = signedInHost()
        val app = RuntimeEnvironment.getApplication()
        val entrance = show(TestEntranceActivity::class.java, Intent(app, TestEntranceActivity::class.java).putExtra("hostId", hostId)).get()
        tap(entrance.findViewById(R.id.monitoring_data_report_btn))
        val monitor = show(TestMonitorDateReportActivity::class.java, nextStarted(entrance)).get()
        tap(monitor.findViewById(R.id.setting_btn))
        val rows = anyDialog().findViewById<RecyclerView>(R.id.recycler_view)
        // Only the host's one device, d1, is listed.
        await("the lamp not listed") { rows.childCount == 1 }
        (rows.getChildAt(0) as CheckBox).performClick() // the user unchecks it (a check box has no click listener, so tap() would not pass)

        // the lamp is renamed, so the stored devices come again and its row is bound again
        runBlocking { ViewModelProvider(main)[MainViewModel::class.java].deviceRepository.database.deviceDao().updateName("d1", "Desk lamp") }
        // The new name in the row shows it has been bound again, and it must still be unchecked.
        await("the renamed lamp not listed") { (rows.getChildAt(0) as CheckBox).text == "Desk lamp" }
        assertFalse((rows.getChildAt(0) as CheckBox).isChecked)
    }

    @Test
    fun deviceAutomationAndHostRecords() {
        val hostId = signedInHost().first
        // Two records of d1 and one run of auto7, which is the latest of the three by time.
        standIn().extras.addRecord(hostId, "d1", "onoff", "2024-05-01 08:00:00", "on")
        standIn().extras.addRecord(hostId, "d1", "onoff", "2024-05-01 09:00:00", "off")
        standIn().getHost(hostId).autos["auto7"] = JsonObject().apply {
            addProperty("link_id", "auto7")
            addProperty("link_name", "Evening")
            addProperty("status", "1")
        }
        SettingsStandIn.on(standIn()).autoRan(hostId, "auto7", "2024-05-01 19:00:00")

        val app = RuntimeEnvironment.getApplication()
        val entrance = show(TestEntranceActivity::class.java, Intent(app, TestEntranceActivity::class.java).putExtra("hostId", hostId)).get()
        tap(entrance.findViewById(R.id.operation_record_btn))
        val records = show(TestDeviceRecordsActivity::class.java, nextStarted(entrance)).get()
        // data is the adapter's list; every check below reads it through this one reference.
        val rows = (records.findViewById<RecyclerView>(R.id.recycler_view).adapter as RecordAdapter).data
        // the host's records: its devices' and its automations', newest first
        await("the host's records not listed") { rows.size == 3 }
        await("the host's records not shown") { records.findViewById<RecyclerView>(R.id.recycler_view).childCount == 3 }
        // The automation's evening run is the newest, so it leads.
        assertEquals("auto7", rows[0].id)

        // one device's
        tap(records.findViewById(R.id.device_btn))
        // Index 0 of the picker is d1; afterwards the list holds only its two records.
        choose(0)
        await("the lamp's records not listed") { rows.size == 2 && rows.all { it.id == "d1" } }

        // one automation's
        tap(records.findViewById(R.id.auto_btn))
        // Index 0 here is auto7; afterwards only its one run remains.
        choose(0)
        await("the automation's runs not listed") { rows.size == 1 && rows[0].id == "auto7" }
    }
}
