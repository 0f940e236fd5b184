package com.alnonix.lmiotappv4.ui.activity;

import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.await;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.input;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.itemView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.Result;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.NBLockApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockUnlock;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.ui.MainScreenTestSupport;
import com.alnonix.lmiotappv4.ui.SettingsTestSupport;
import com.alnonix.lmiotappv4.ui.activity.device.other.CommonSensorActivity;
import com.alnonix.lmiotappv4.ui.activity.message.MessageHistoryActivity;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Operation and alarm history (RecordActivity): an automation's runs from its message, a door
 * sensor's alarms from its screen, and an NB lock's unlock log with a remark given to its user.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * Set by each test's start call and still null if start throws, which is why tearDown checks
     * it.
     */
    private SettingsTestSupport t;

    @After
    public void tearDown() {
        // Closes the harness between tests, and is skipped when start never returned.
        if (t != null) t.close();
    }

    /** The rows the list holds (the adapter counts its empty view as one). */
    private static int rows(RecyclerView rv) {
        // Reads the adapter's backing list rather than getItemCount, so an empty view never counts
        // as a row; the cast expects a BaseQuickAdapter.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    private static String text(RecyclerView rv, int position, int id) {
        // Gets the bound item view at position through itemView and reads one TextView from it; id
        // must name a TextView in the record row layout.
        return ((TextView) itemView(rv, position).findViewById(id)).getText().toString();
    }

    @Test
    public void automationRunsFromItsMessage() throws Exception {
        // The lambda runs while the harness is being built, so the automation and its two runs are
        // already on the host before any screen asks for them.
        t = SettingsTestSupport.start((t, host) -> {
            JsonObject auto = new JsonObject();
            auto.addProperty("link_id", "auto7");
            auto.addProperty("link_name", "Evening");
            host.autos.put("auto7", auto);
            t.settings.autoRan(t.hostId, "auto7", "2024-05-01 07:30:00");
            t.settings.autoRan(t.hostId, "auto7", "2024-05-02 07:30:00");
        });
        // A message of type auto that points at auto7 is what links the message history to that
        // automation's records.
        t.standIn.addMessage(t.user, "auto", "auto7", "Evening", "Automation ran");
        // Opens the message history through the personal page entry that the harness numbers 8.
        MessageHistoryActivity messages = t.openFromPersonal(8);
        RecyclerView list = messages.findViewById(R.id.activity_message_history_rv);
        await("message listed", () -> rows(list) == 1);
        itemView(list, 0).findViewById(R.id.item_rv_msg_history_msg_content_layout).performClick();

        RecordActivity screen = t.open(SettingsTestSupport.nextStarted(messages));
        // The title is the automation's link_name, not its link_id.
        assertEquals("Evening", screen.getTitle().toString());
        RecyclerView rv = screen.findViewById(R.id.activity_record_rv);
        TextView count = screen.findViewById(R.id.activity_record_count_tv);
        await("runs listed", () -> rows(rv) == 2);
        // The count line is the record_count string formatted with the number of runs, here 2.
        assertEquals(screen.getString(R.string.record_count, 2), count.getText().toString());
        // newest first, each day under its date
        assertEquals("2024-05-02", text(rv, 0, R.id.item_rv_record_date_tv));
        // A stored timestamp is split at its space: the date goes to the date view and the time to
        // its own view.
        assertEquals("07:30:00", text(rv, 0, R.id.item_rv_record_date_time_tv));
        assertEquals(screen.getString(R.string.record_auto_show), text(rv, 0, R.id.item_rv_record_tv));
        // The older run is in row 1 and still shows a date header, because it falls on a different
        // day from row 0.
        assertEquals("2024-05-01", text(rv, 1, R.id.item_rv_record_date_tv));
    }

    @Test
    public void sensorAlarmsFromItsScreen() throws Exception {
        t = SettingsTestSupport.start((t, host) -> {
            // a door sensor: its type in the device-type configuration the settings server serves
            MainScreenTestSupport.settings().putDeviceType("0402", "0015", "sensor", "door", "Door sensor");
            // The type 0402 and the zone_id 0015 are joined into the app type key 04020015 that is
            // used below.
            t.standIn.addDevice(t.hostId, "door1", "0402", "Front door").addProperty("zone_id", "0015");
            // Two alarm records a few minutes apart, with status 0001 first and then 0000; the
            // screen shows them in reverse.
            t.standIn.extras.addRecord(t.hostId, "door1", "alarm", "2024-05-01 08:00:00", "0001");
            t.standIn.extras.addRecord(t.hostId, "door1", "alarm", "2024-05-01 08:05:00", "0000");
        });
        // Waits until the device is stored locally and the type configuration maps 04020015 to
        // sensor, which is the state the tile call below starts from.
        await("device synced", () -> AppDatabase.getDatabase().getDeviceDao().findById(t.hostId, "door1") != null);
        await("device types read", () -> "sensor".equals(DeviceTypeUtils.getInstant().getAppDeviceType("04020015")));
        // the home page's tile opens the sensor's screen
        DeviceUtils.startDeviceActivity(t.main.get(), t.hostId, "door1", "04020015");
        CommonSensorActivity sensor = t.open(SettingsTestSupport.nextStarted(t.main.get()));
        View history = sensor.findViewById(R.id.device_common_sensor_record_title);
        // The history title gets its click listener only once the screen has its device, so the
        // click waits for that.
        await("the sensor's screen loaded its device", history::hasOnClickListeners);
        history.performClick();
        Intent intent = SettingsTestSupport.nextStarted(sensor);
        // The history title starts RecordActivity, which is checked by class name before the
        // intent is opened.
        assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());

        RecordActivity screen = t.open(intent);
        RecyclerView rv = screen.findViewById(R.id.activity_record_rv);
        await("alarms listed", () -> rows(rv) == 2);
        // the gateway's log reversed: the last reading first, one date header for the day
        assertEquals("08:05:00", text(rv, 0, R.id.item_rv_record_date_time_tv));
        // Row 0 is the 0000 reading and row 1 is the 0001 reading, each shown with the screen's
        // fixed label for that status.
        assertEquals("门磁正常", text(rv, 0, R.id.item_rv_record_tv));
        assertEquals("门磁报警", text(rv, 1, R.id.item_rv_record_tv));
        // Both readings fall on one day, so the second row hides its date header and only row 0
        // carries it.
        assertEquals(View.GONE, itemView(rv, 1).findViewById(R.id.item_rv_record_date_tv).getVisibility());

        // a new reading the host reports reloads the list
        t.standIn.extras.addRecord(t.hostId, "door1", "alarm", "2024-05-01 08:10:00", "0001");
        // A report with opcmd 00055 and opcode u for door1 mimics the host's status push; the
        // record was added to the server first, so the reload finds three entries.
        JsonObject report = new JsonObject();
        report.addProperty("opcmd", "00055");
        report.addProperty("opcode", "u");
        report.addProperty("id", "door1");
        report.addProperty("host_id", t.hostId);
        report.addProperty("zone_status", "0001");
        t.standIn.pushEvent(t.hostId, report);
        await("reloaded on the report", () -> rows(rv) == 3);
    }

    @Test
    public void aLockAlarmOverAnotherDevicesRecordsOpensTheLockRecords() throws Exception {
        t = SettingsTestSupport.start();
        // The arguments are the record type, device id, device type and name; type 2 is used here
        // for the sensor.
        RecordActivity screen = t.open(RecordActivity.recordIntent(t.main.get(), 2, "door1", "04020015", "Front door"));
        // the alarm dialog's "details" for a lock reaches the screen on top (single top)
        screen.onNewIntent(RecordActivity.recordIntent(t.main.get(), 3, "lock1", "gateLock", "Gate"));
        // The screen does not reload in place; it starts a new activity that carries the lock's id
        // and record type 3.
        Intent next = SettingsTestSupport.nextStarted(screen);
        assertEquals("lock1", next.getStringExtra("id"));
        assertEquals(3, next.getIntExtra("recordType", 0));
    }

    @Test
    public void nbLockLogWithARemark() throws Exception {
        t = SettingsTestSupport.start();
        // the lock added from its QR code, then opened remotely (as the lock screens do)
        DeviceBaseApi devices = new DeviceBaseApi(t.server, t.user, t.hostId);
        // Each Result subclass passes itself to the API call as the callback, and get is then
        // called on it, so the add is done before the unlock is sent.
        new Result<WifiDeviceAdd.Recv>() {{ devices.addWifiDevice(t.hostId, "nb1", "Gate", "NBLock", this); }}.get();
        NBLockApi lock = new NBLockApi(t.server, t.user, t.hostId);
        // The password goes through encryptPwd first, and this unlock is the single log entry the
        // record screen lists.
        new Result<NBLockUnlock.Recv>() {{ lock.unlock("nb1", lock.encryptPwd("123456"), "0", this); }}.get();

        // Record type 4 opens the NB lock's unlock log.
        RecordActivity screen = t.open(RecordActivity.recordIntent(t.main.get(), 4, "nb1", "NBLock", "Gate"));
        RecyclerView rv = screen.findViewById(R.id.activity_record_rv);
        await("log listed", () -> rows(rv) == 1);
        // the row shows the user's code until it has a name; its label opens the remark dialog
        assertTrue(text(rv, 0, R.id.item_rv_record_tv).startsWith(t.user + "\n"));
        View label = itemView(rv, 0).findViewById(R.id.item_rv_record_label_tv);
        assertEquals(View.VISIBLE, label.getVisibility());
        label.performClick();
        // The remark is typed with spaces around it but shown as Dad, so the input is trimmed
        // before it is used.
        input(dialog(), " Dad ");
        t.awaitRequest("6011", null);
        await("the remark shown", () -> text(rv, 0, R.id.item_rv_record_tv).startsWith("Dad\n"));

        // read back from the cloud on a new visit
        RecordActivity again = t.open(RecordActivity.recordIntent(t.main.get(), 4, "nb1", "NBLock", "Gate"));
        RecyclerView rv2 = again.findViewById(R.id.activity_record_rv);
        // The second RecordActivity is a separate instance, so the remark must come back from the
        // server, not from the first screen.
        await("remark read back", () -> rows(rv2) == 1 && text(rv2, 0, R.id.item_rv_record_tv).startsWith("Dad\n"));
    }
}
