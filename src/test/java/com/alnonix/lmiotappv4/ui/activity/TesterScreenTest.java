/*
 * Exercises ServerMarkConfigActivity, reached by clicking the about page's toolbar seven times,
 * and the history and live report screens it opens. Each test starts its own SettingsTestSupport
 * with seeded devices or automations, and tearDown closes it. The checks read preferences (home
 * style, the encrypted user id, the cleared MQTT settings) and the adapter data of the lists. The
 * report test also counts raw state changes through HostReportMsgApi, to tell a dropped report
 * from one that never arrived.
 */
package com.alnonix.lmiotappv4.ui.activity;

import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.await;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.input;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.ui.SettingsTestSupport;
import com.alnonix.lmiotappv4.ui.activity.scene.SceneAddActivity;
import com.alnonix.lmiotappv4.ui.activity.test.DeviceHistoryActivity;
import com.alnonix.lmiotappv4.ui.activity.test.DeviceReportActivity;
import com.alnonix.lmiotappv4.ui.activity.test.DeviceReportSettingsActivity;
import com.alnonix.lmiotappv4.util.DesCryptoUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The hidden tester screen (the about page's toolbar tapped 7 times): home style, the tester's
 * passphrase and a changed user id, an H5 test address, the MQTT configuration reset; the device
 * history of every device and automation, and the live device report.
 */
@RunWith(RobolectricTestRunner.class)
public class TesterScreenTest {

    private SettingsTestSupport t;

    @After
    public void tearDown() {
        if (t != null) t.close();
    }

    private ServerMarkConfigActivity testerScreen() throws Exception {
        // Entry 10 of the personal page opens the about screen, in the harness's numbering.
        AboutActivity about = t.openFromPersonal(10);
        View toolbar = about.findViewById(R.id.activity_about_toolbar);
        // After seven clicks the about screen has started the tester screen, which is then opened
        // from that intent.
        for (int i = 0; i < 7; i++) toolbar.performClick();
        return t.open(SettingsTestSupport.nextStarted(about));
    }

    private static void tapTimes(View v, int n) {
        for (int i = 0; i < n; i++) v.performClick();
        // Idles once after all the clicks, so a dialog or other posted work exists before the
        // caller looks for it.
        idle();
    }

    @Test
    public void testerScreenSettings() throws Exception {
        t = SettingsTestSupport.start();
        ServerMarkConfigActivity screen = testerScreen();
        TextView info = screen.findViewById(R.id.activity_server_mark_config_tv);
        // The info text shows the host mark and the current user id.
        assertTrue(info.getText().toString().contains("网关标识: zzyzn"));
        assertTrue(info.getText().toString().contains("用户id: " + t.user));

        // home style 2 (the alternative home and area tabs)
        ((RadioButton) screen.findViewById(R.id.activity_server_mark_config_rb_2)).performClick();
        // The default of 1 is only returned when nothing is stored, so reading 2 proves the radio
        // button wrote the value.
        assertEquals(2, PreferenceUtils.getInt("HOME_SHOW_STYLE", 1));

        // the user id can be changed only with the tester's passphrase (the mark + 8848)
        tapTimes(info, 7);
        MaterialDialog pass = dialog();
        input(pass, "zzyzn1234");
        // A wrong passphrase leaves the same dialog as the latest one, so no user id dialog
        // follows.
        assertTrue(ShadowDialog.getLatestDialog() == pass);
        tapTimes(info, 7);
        // The correct passphrase is the mark plus a fixed suffix, and it opens a new dialog for
        // the user id.
        input(dialog(), "zzyzn8848");
        MaterialDialog userId = dialog();
        assertNotSame(pass, userId);
        input(userId, "tester1");
        // The DES key is the mark followed by the decimal form of the mark's String hashCode; the
        // stored id is the typed id with the mark appended, encrypted with that key.
        String key = "zzyzn" + "zzyzn".hashCode();
        assertEquals("tester1zzyzn", DesCryptoUtils.decrypt(PreferenceUtils.getString("USER_ID", ""), key));

        // an H5 test address opens the scene editor on it
        screen.findViewById(R.id.activity_server_mark_h5_test_btn).performClick();
        // The entered address is passed on as the testUrl extra to SceneAddActivity.
        input(dialog(), "http://127.0.0.1:8082/scene");
        Intent editor = SettingsTestSupport.nextStarted(screen);
        assertEquals(SceneAddActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8082/scene", editor.getStringExtra("testUrl"));

        // the MQTT server configuration reset (the app then restarts)
        View reset = screen.findViewById(R.id.activity_server_mark_reset_btn);
        reset.performClick();
        press(dialog(), DialogAction.POSITIVE);
        // The defaults x and true make a missing key fail these checks, so the reset must have
        // written an empty mark, an empty IP and a false cloud flag.
        assertEquals("", PreferenceUtils.getString("HOST_MARK", "x"));
        assertEquals("", PreferenceUtils.getString("MQTT_SERVER_IP", "x"));
        assertTrue(!PreferenceUtils.getBoolean("MQTT_SERVER_CLOUD_REGISTERED", true));
        // the restart would end this process: it is not let run here
        reset.getHandler().removeCallbacksAndMessages(null);
    }

    @Test
    public void deviceHistoryOfEveryDeviceAndAutomation() throws Exception {
        t = SettingsTestSupport.start((t, host) -> {
            // The lamp gets two records and the automation one run, three history rows in all.
            t.standIn.addDevice(t.hostId, "lamp1", "0100", "Hall light");
            t.standIn.extras.addRecord(t.hostId, "lamp1", "onoff", "2024-05-01 08:00:00", "on");
            t.standIn.extras.addRecord(t.hostId, "lamp1", "onoff", "2024-05-01 09:00:00", "off");
            JsonObject auto = new JsonObject();
            auto.addProperty("link_id", "auto7");
            auto.addProperty("link_name", "Evening");
            host.autos.put("auto7", auto);
            t.settings.autoRan(t.hostId, "auto7", "2024-05-01 19:00:00");
        });
        await("devices synced", () -> AppDatabase.getDatabase().getDeviceDao().findById(t.hostId, "lamp1") != null);
        ServerMarkConfigActivity tester = testerScreen();
        tester.findViewById(R.id.activity_server_mark_record_btn).performClick();
        DeviceHistoryActivity screen = t.open(SettingsTestSupport.nextStarted(tester));
        RecyclerView rv = screen.findViewById(R.id.activity_device_report_rv);
        // The list is read once here and polled below.
        List<?> data = ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
        // each device's and automation's records are asked for a moment after the list is read
        await("records listed", () -> {
            // Each poll moves the main looper on by 300 ms so the delayed record requests run; 3
            // rows are the 2 lamp records plus the 1 automation run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return data.size() == 3;
        });

        // the filter hides a device's records
        shadowOf(screen).clickMenuItem(R.id.device_common_setting_action_settings);
        MaterialDialog filter = dialog();
        ViewGroup rows = (ViewGroup) filter.getCustomView();
        Switch lampSwitch = null;
        // The filter dialog has one row per source, each with a switch tagged by its id; lamp1's
        // switch is found by that tag.
        for (int i = 0; i < rows.getChildCount(); i++) {
            Switch sw = rows.getChildAt(i).findViewById(R.id.item_rv_device_report_settings_sw);
            if ("lamp1".equals(sw.getTag())) lampSwitch = sw;
        }
        // Every source starts switched on in the filter.
        assertTrue(lampSwitch != null && lampSwitch.isChecked());
        lampSwitch.performClick();
        press(filter, DialogAction.POSITIVE);
        // With lamp1 off, only the automation's single run is left, and its message names auto7.
        assertEquals(1, ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size());
        assertTrue(((TextView) SettingsTestSupport.itemView(rv, 0).findViewById(R.id.item_rv_device_history_msg_tv)).getText().toString().contains("ID:auto7"));
    }

    @Test
    public void liveDeviceReport() throws Exception {
        t = SettingsTestSupport.start((t, host) -> t.standIn.addDevice(t.hostId, "lamp1", "0100", "Hall light"));
        ServerMarkConfigActivity tester = testerScreen();
        tester.findViewById(R.id.activity_server_mark_report_btn).performClick();
        DeviceReportActivity screen = t.open(SettingsTestSupport.nextStarted(tester));
        RecyclerView rv = screen.findViewById(R.id.activity_device_report_rv);
        List<?> rows = ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
        java.util.concurrent.atomic.AtomicInteger changes = new java.util.concurrent.atomic.AtomicInteger();
        // A separate subscriber counts every state change the SDK emits, apart from the screen, so
        // a report the screen dropped can be told from one not yet delivered.
        io.reactivex.disposables.Disposable counting = new com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi()
                .onDeviceStateChange().subscribe(x -> changes.incrementAndGet());

        t.standIn.pushDeviceState(t.hostId, "lamp1", "onoff", "1");
        await("state change shown", () -> rows.size() == 1);
        assertTrue(rows.get(0).toString().contains("lamp1"));

        // paused, reports are dropped
        View pause = screen.findViewById(R.id.activity_device_report_pause_btn);
        pause.performClick();
        t.standIn.pushDeviceState(t.hostId, "lamp1", "onoff", "0");
        await("second change arrived", () -> changes.get() >= 2);
        // While paused, the screen ignores the second change even though the counter shows it was
        // delivered.
        assertEquals(1, rows.size());
        // Unpausing here means the later reports are judged only by the report settings.
        pause.performClick();

        // the report settings turn device state reports off
        shadowOf(screen).clickMenuItem(R.id.device_common_setting_action_settings);
        idle();
        // The settings screen is started for a result; its intent is taken from the shadow both to
        // open it and to return the result.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceReportSettingsActivity.class.getName(), request.getComponent().getClassName());
        DeviceReportSettingsActivity settings = t.open(request);
        // The first option turns device state reports off.
        settings.findViewById(R.id.activity_device_report_settings_1).performClick();
        shadowOf(settings).clickMenuItem(R.id.home_settings_action_complete);
        assertTrue(settings.isFinishing());
        // Hands the settings' result intent back to the report screen, as onActivityResult would
        // receive it.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        idle();

        t.standIn.pushDeviceState(t.hostId, "lamp1", "onoff", "1");
        JsonObject report = new JsonObject();
        report.addProperty("opcmd", "00055");
        report.addProperty("opcode", "u");
        report.addProperty("id", "lamp1");
        report.addProperty("host_id", t.hostId);
        report.addProperty("zone_status", "0001");
        t.standIn.pushEvent(t.hostId, report);
        // the sensor report is still shown, the state change not
        await("sensor report shown", () -> rows.size() == 2 && changes.get() >= 3);
        // Stops the counting subscription before the test ends.
        counting.dispose();
        assertTrue(rows.get(0).toString().contains("zone_status") || rows.get(0).toString().contains("0001"));
    }

    @Test
    public void reportSettingsReturnAnUntouchedOffFlag() throws Exception {
        t = SettingsTestSupport.start();
        // The first flag is passed as false, and the screen is completed without anything being
        // touched.
        DeviceReportSettingsActivity settings = t.open(DeviceReportSettingsActivity.createIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), false, true, true, true, null));
        shadowOf(settings).clickMenuItem(R.id.home_settings_action_complete);
        // the report screen reads a missing flag as on
        assertTrue(!shadowOf(settings).getResultIntent().getBooleanExtra("EXTRA_F_DEVICE", true));
    }
}
