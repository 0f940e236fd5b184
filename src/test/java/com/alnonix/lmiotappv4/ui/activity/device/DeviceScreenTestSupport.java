package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.subscribe;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeImport;
import com.alnonix.lmiotappv4.db.DbTestSupport;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.ui.MainScreenTestSupport;
import com.alnonix.lmiotappv4.util.DesCryptoUtils;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;
import stand_in.host.HostStandIn;

/**
 * Test plumbing for the device control screens: a user logged in to a stand-in gateway, the app's
 * settings pointing at it (as the login leaves them), the device-type configuration the cloud
 * serves, the gateway's devices synced into the app database, and a screen opened the way a
 * device tile opens it (DeviceUtils.startDeviceActivity). A test rule: the type configuration is
 * the SDK's one process-wide copy, so it is put back as it was after each test.
 */
public class DeviceScreenTestSupport extends MainScreenTestSupport {

    /**
     * For @Config(instrumentedPackages): a configuration of their own gives these tests their own
     * Robolectric sandbox, so screens, presenters and SDK connections other tests leave running
     * (and the static state they write: settings, host connections) can't reach them.
     */
    public static final String OWN_SANDBOX = "stand_in.host";

    /** The device types the tests use, in the cloud's configuration format (9002). */
    private static final String TYPES = "{\"android_support_version\":\"1\",\"config_version\":\"1\",\"devlist\":["
            + type("switch", "light", "0100", "0001", "{\"switch_count\":\"1\",\"mutual_ctl\":\"1\"}")
            + "," + type("switch", "lightDimmer", "0100", "0101", "{\"light\":\"1\"}")
            + "," + type("curtain", "curtain", "0202", "0001", "{\"progress\":\"1\"}")
            + "," + type("thermostat", "thermostat_0", "0301", "0001", "{}")
            + "," + type("bathroom", "steamRoom_1", "0401", "0002", "{}")
            + "," + type("closestool", "closestool_0", "0402", "0001", "{}")
            + "," + type("ammeter", "ammeter_0", "0501", "0001", "{}")
            + "," + type("485AC", "485AC_0", "A001", "0001", "{}")
            + "," + type("bgMusic", "wise", "B001", "0001", "{}")
            + "," + type("houseNumber", "houseNumber_0", "0601", "0001", "{}")
            + "," + type("electricBox", "subbranch", "417", "0001", "{}")
            + "]}";

    static String type(String app, String sub, String type, String subtype, String special) {
        return "{\"app_device_type\":\"" + app + "\",\"app_device_subtype\":\"" + sub + "\",\"mode_type\":\"" + app
                + "\",\"mode_subtype\":\"" + sub + "\",\"device_type\":\"" + type + "\",\"device_subtype\":\"" + subtype
                + "\",\"device_img_code\":\"" + app + "\",\"device_name\":\"" + sub + "\",\"create_scene\":\"1\",\"special\":" + special + "}";
    }

    public String server, user, hostId;
    private final List<ActivityController<? extends Activity>> screens = new CopyOnWriteArrayList<>();
    /** The SDK's type configuration (in memory and on file) before the test, put back after it. */
    private Object typesBefore;
    private byte[] typesFileBefore;

    /** Logs a new user in to a new stand-in gateway and points the app's settings at it. */
    @Override
    protected void before() throws Exception {
        DbTestSupport.resetDatabase();
        server = SdkTestSupport.connect();
        // Host requests go to the HOST-marked server when there is one (IApi.getServerIp): a local
        // gateway connection an earlier screen left open would take them, so it is closed.
        String local = MqttManager.getInstance().getMqttServerIp(MqttManager.MQTT_SERVER_MARK_HOST);
        if (local != null && !local.isEmpty() && !local.equals(server)) {
            MqttManager.getInstance().disconnect(MqttManager.MQTT_SERVER_MARK_HOST, local);
        }
        user = newId("u");
        hostId = DbTestSupport.loggedInHost(server, user);
        subscribe(server, hostId + "mqtt");
        useThisHost();
        typesBefore = typesField("mConfig").get(DeviceTypeUtils.getInstant());
        File file = typesFile();
        typesFileBefore = file.exists() ? Files.readAllBytes(file.toPath()) : null;
        DeviceTypeUtils.getInstant().setContext(RuntimeEnvironment.getApplication());
        DeviceTypeUtils.getInstant().updateConfig(TYPES);
    }

    /** The settings a login to this gateway leaves, read by every screen as it opens. */
    private void useThisHost() {
        String mark = "mark";
        PreferenceUtils.putString("HOST_MARK", mark);
        PreferenceUtils.putString("USER_ID", DesCryptoUtils.encrypt(user, mark + mark.hashCode()));
        PreferenceUtils.putString("CURRENT_HOST_ID", hostId);
        PreferenceUtils.putString("MQTT_SERVER_IP", server);
    }

    @Override
    protected void after() {
        // The screens are closed, so their polls and subscriptions end with the test.
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        restoreDeviceTypes(typesBefore, typesFileBefore);
    }

    /** A device joined to the gateway; its type key is type + zone (as in the type configuration). */
    public JsonObject addDevice(String deviceId, String type, String zone, String name) throws Exception {
        JsonObject device = SdkTestSupport.standIn().addDevice(hostId, deviceId, type, name);
        device.addProperty("zone_id", zone);
        return device;
    }

    /** Fetches the gateway's devices into the app database, as the home screen does after login. */
    public void sync() throws Exception {
        List<Object> done = new CopyOnWriteArrayList<>();
        Disposable d = RxBus.getInstance().toObservable(HomeImport.class).subscribe(done::add);
        DeviceSyncManager manager = new DeviceSyncManager();
        manager.fetchDevices(server, user, hostId);
        await("sync did not finish", () -> !done.isEmpty());
        d.dispose();
        manager.release();
    }

    /** Taps the device's tile: DeviceUtils opens its screen, which is then created and shown. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(String deviceId, String typeKey) throws Exception {
        // The tile sits on the main screen; any activity stands for it here.
        ActivityController<Activity> homeScreen = Robolectric.buildActivity(Activity.class).setup();
        screens.add(homeScreen);
        Activity home = homeScreen.get();
        DeviceUtils.startDeviceActivity(home, hostId, deviceId, typeKey);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull("no screen started for " + typeKey, intent);
        return (T) start(intent);
    }

    /** Creates and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        useThisHost();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Whether the gateway has received a request with this opcmd whose data has key = value. */
    public static HostStandIn.Request received(String opcmd, String key, String value) {
        try {
            for (HostStandIn.Request r : SdkTestSupport.standIn().received()) {
                if (opcmd.equals(r.opcmd()) && r.data.has(key) && value.equals(r.data.get(key).getAsString())) return r;
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for a request to the gateway with this opcmd whose data has key = value. */
    public static HostStandIn.Request awaitRequest(String opcmd, String key, String value) throws InterruptedException {
        await("no " + opcmd + " with " + key + "=" + value, () -> received(opcmd, key, value) != null);
        return received(opcmd, key, value);
    }
}
