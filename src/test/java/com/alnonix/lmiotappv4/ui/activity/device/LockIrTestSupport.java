package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.subscribe;
import static com.alnonix.lmiotappv4.ui.activity.device.DeviceScreenTestSupport.type;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.ui.MainScreenTestSupport;

import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stand_in.host.HostStandIn;
import stand_in.host.LockIrStandIn;

/**
 * Test plumbing (a rule) for the lock and infrared-forwarder screens, on DeviceScreenTestSupport's logged-in
 * gateway: the device types of the locks and forwarders in the app's type configuration, the
 * stand-in's lock/IR extension, a cloud login (the NB-IoT lock is a cloud device), and the dialogs
 * and menus the screens open.
 */
public final class LockIrTestSupport extends MainScreenTestSupport {

    /** The device types these screens are opened for, in the cloud's configuration format. */
    private static final String TYPES = "{\"android_support_version\":\"1\",\"config_version\":\"1\",\"devlist\":["
            + type("gateLock", "gateLock_nbiot", "nb_lock", "", "{}")
            + "," + type("gateLock", "gateLock_zigbee", "000A", "0001", "{}")
            + "," + type("gateLock", "gateLock_zigbee_jd", "000A", "E321V000A02", "{}")
            + "," + type("infraredTransponder", "infraredTransponder_0", "0061", "0001", "{}")
            + "," + type("infraredTransponder", "infraredTransponder_1", "0061", "0002", "{\"power\":\"1\"}")
            + "," + type("it_subdev", "it_subdev_0", "it_subdev", "it_subdev_0", "{}")
            + "," + type("it_subdev", "it_subdev_1", "it_subdev", "it_subdev_1", "{}")
            + "]}";

    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();
    public LockIrStandIn ext;
    public String server, user, hostId;

    /** A rule: DeviceScreenTestSupport's logged-in gateway, with these device types. */
    @Override
    protected void before() throws Exception {
        t.before();
        server = t.server;
        user = t.user;
        hostId = t.hostId;
        DeviceTypeUtils.getInstant().updateConfig(TYPES);
        ext = LockIrStandIn.on(SdkTestSupport.standIn());
    }

    @Override
    protected void after() {
        t.after();
    }

    /**
     * Registers the user's cloud account and hands its session to the SDK, as the home screen does
     * after its login. The registration goes over a client of its own, so no other screen's pending
     * SDK callback for the same command can take its answer.
     */
    public void loginCloud() throws Exception {
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        MqttClient phone = new MqttClient("tcp://" + server, SdkTestSupport.newId("phone"), new MemoryPersistence());
        phone.connect();
        try {
            phone.subscribe(user, 1, (topic, message) -> replies.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
            String register = "{\"head\":{\"cmd\":\"3001\",\"session_id\":\"\",\"version\":\"1\",\"timestamp\":\"" + System.currentTimeMillis()
                    + "\",\"uuid\":\"\"},\"body\":{\"attributes\":[],\"datas\":[{\"id\":\"" + user + "\",\"password\":\"123456\"}]}}";
            phone.publish(HostStandIn.CLOUD, register.getBytes(StandardCharsets.UTF_8), 1, false);
            String reply = replies.poll(30, TimeUnit.SECONDS);
            assertNotNull("no cloud registration", reply);
            String session = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("body").getAsJsonArray("datas")
                    .get(0).getAsJsonObject().get("session_id").getAsString();
            MqttManager.getInstance().putCloudSessionId(server, session);
            subscribe(server, session);
        } finally {
            phone.disconnect();
            phone.close();
        }
    }

    public <T extends Activity> T open(String deviceId, String typeKey) throws Exception {
        return t.open(deviceId, typeKey);
    }

    /** Creates and shows the activity the intent names (closed after the test). */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) throws Exception {
        return (T) t.start(intent);
    }

    /** Starts the next activity this one started, checking its class. */
    public <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 30000);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", intent);
        org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    /** Long-presses the view and picks, by its title, an item of the (support) popup menu it opens. */
    public static void popup(View view, String title) {
        view.performLongClick();
        idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup menu", window);
        ListView list = findList(window.getContentView());
        assertNotNull("no menu list", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void dismiss(DialogInterface dialog) {
        dialog.dismiss();
        idle();
    }
}
