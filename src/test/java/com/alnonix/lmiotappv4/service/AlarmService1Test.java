/*
 * Pushes sensor reports onto a host's MQTT topic and checks that AlarmService1 turns them into the
 * sensor alarm dialog. setUp resets the database and preferences, starts the app and runs by hand
 * the configuration service the app queues at start, so device types are known. Each test adds SOS
 * button rows, subscribes the app to the host's topic, starts the service, and publishes from a
 * separate Paho client standing in for the host. tearDown destroys the service and disconnects
 * that client before stopping the app and resetting the database again.
 */
package com.alnonix.lmiotappv4.service;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.connect;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.idleUntil;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.subscribe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.MyApp;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DbTestSupport;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * A sensor alarm the host pushes (cmd 2004, opcmd 00055 on "<hostId>mqtt") reaches
 * SensorAlarmManager through AlarmService1, which shows its alarm over the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmService1Test {

    /**
     * Set only once a test starts the service; tearDown skips it while null.
     */
    private ServiceController<AlarmService1> service;
    /**
     * Created on the first push and reused for every later push within the test.
     */
    private MqttClient host;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.resetDatabase();
        AppProcess.clearPreferences();
        MyApp app = AppProcess.start();
        // the device-type configuration the app loads at start
        Intent config = shadowOf(app).getNextStartedService();
        // The queued config intent is handled synchronously on the test thread, so device types
        // are loaded before any alarm arrives.
        Robolectric.buildIntentService(LoadAutoDeviceTypeConfigService.class, config).create().get().onHandleIntent(config);
        // Overlay permission is granted so the service can draw its alarm over the screen.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        if (host != null && host.isConnected()) host.disconnect();
        AppProcess.stop();
        DbTestSupport.resetDatabase();
    }

    private void pushSensorReport(String server, String hostId, String deviceId, String zoneStatus) throws Exception {
        if (host == null) {
            host = new MqttClient("tcp://" + server, newId("host"), new MemoryPersistence());
            host.connect();
        }
        // The timestamp is the current time in milliseconds; besides the ids, zone_status is the
        // only value a caller chooses, and both tests pass 0001.
        String msg = "{\"head\":{\"cmd\":\"2004\",\"session_id\":\"\",\"version\":\"1\",\"timestamp\":\"" + System.currentTimeMillis()
                + "\",\"uuid\":\"\"},\"body\":{\"attributes\":[{\"status\":{\"errcode\":\"0\"}}],\"datas\":[{\"opcmd\":\"00055\",\"opcode\":\"u\",\"host_id\":\""
                + hostId + "\",\"id\":\"" + deviceId + "\",\"zone_id\":\"0500\",\"zone_status\":\"" + zoneStatus + "\"}]}}";
        // QoS 1 and not retained: delivered at least once, and not replayed to a subscriber that
        // joins later.
        host.publish(hostId + "mqtt", msg.getBytes("UTF-8"), 1, false);
    }

    /** An SOS button of this host in the app's device table. */
    private static void addSosButton(String hostId, String id, String name, String area) {
        DeviceDetail sos = new DeviceDetail();
        sos.setDeviceId(id);
        sos.setDeviceName(name);
        // Type 0402 with zone 002C form the key 0402002C that the device-type config maps to the
        // sos subtype.
        sos.setDeviceType("0402");
        sos.setZoneId("002C");
        sos.setDeviceImg("");
        sos.setSecondaryAreaName(area);
        sos.setHostId(hostId);
        AppDatabase.getDatabase().getDeviceDao().insertAll(sos);
    }

    @Test
    public void anSosAlarmShowsTheAlarmDialog() throws Exception {
        String server = connect();
        String hostId = newId("h");
        addSosButton(hostId, "sos-1", "Bedroom SOS button", "Bedroom");
        subscribe(server, hostId + "mqtt");
        // The service is started before the push because the report is not retained on the topic.
        service = Robolectric.buildService(AlarmService1.class).create().startCommand(0, 1);

        pushSensorReport(server, hostId, "sos-1", "0001");

        // Waits up to 15 s for a dialog that is showing.
        assertTrue("alarm shown", idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bedroom SOS button", ((TextView) dialog.findViewById(R.id.dialog_device_sensor_alarm_title_tv)).getText().toString());
        assertEquals("Bedroom", ((TextView) dialog.findViewById(R.id.dialog_device_sensor_alarm_area_tv)).getText().toString());
        assertEquals(dialog.getContext().getString(R.string.alarm_service_sensor_alarm_notice_1),
                ((TextView) dialog.findViewById(R.id.dialog_device_sensor_alarm_notice_tv)).getText().toString());
    }

    @Test
    public void aSecondAlarmOverTheOpenDialogKeepsVibrating() throws Exception {
        String server = connect();
        String hostId = newId("h");
        String[] ids = {newId("sos"), newId("sos")};
        // Each button's name is its id, so the dialog's title shows which alarm it is displaying.
        for (String id : ids) addSosButton(hostId, id, id, null);
        subscribe(server, hostId + "mqtt");
        service = Robolectric.buildService(AlarmService1.class).create().startCommand(0, 1);

        for (String id : ids) {
            pushSensorReport(server, hostId, id, "0001");
            // The second report arrives while the first dialog is still open; each wait ends only
            // when the title shows that report's device.
            assertTrue("alarm shown", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && id.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_device_sensor_alarm_title_tv)).getText().toString()), 15000));
        }
        // With a condition that never holds, this only lets about 200 ms of queued work run before
        // vibration is checked.
        idleUntil(() -> false, 200);
        // The vibrator comes from the dialog's context; a second alarm over the open dialog must
        // leave it vibrating.
        Vibrator vibrator = ShadowDialog.getLatestDialog().getContext().getSystemService(Vibrator.class);
        assertTrue("vibrating", shadowOf(vibrator).isVibrating());
    }
}
