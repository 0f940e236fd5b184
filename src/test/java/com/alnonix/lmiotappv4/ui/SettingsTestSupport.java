package com.alnonix.lmiotappv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.fragment.PersonalFragment;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stand_in.host.HostStandIn;
import stand_in.host.SettingsStandIn;

/**
 * Test plumbing for the settings screens, from the program's start: a fresh app (MyApp) whose
 * settings point at the broker and the HTTP stand-in on 127.0.0.1, a gateway the user is admin
 * of stored as the current host, the launcher followed to the main screen, which logs in to the
 * cloud and to that host; then the personal tab, whose rows open the screens.
 */
public final class SettingsTestSupport {

    public String server, user, hostId;
    public HostStandIn standIn;
    public SettingsStandIn settings;
    public ActivityController<MainActivity> main;
    /** How many requests the stand-in (shared by the tests of a JVM) had before this program started. */
    private int before;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** What the gateway holds before the program starts (devices, automations...). */
    public interface Setup {
        void on(SettingsTestSupport t, HostStandIn.Host host) throws Exception;
    }

    /** The program started and logged in to the cloud and its current host. */
    public static SettingsTestSupport start() throws Exception {
        return start((t, host) -> {
        });
    }

    public static SettingsTestSupport start(Setup setup) throws Exception {
        SettingsTestSupport t = new SettingsTestSupport();
        t.user = MainScreenTestSupport.freshApp();
        t.server = MainScreenTestSupport.server();
        t.standIn = MainScreenTestSupport.standIn();
        t.before = t.standIn.received().size();
        t.settings = SettingsStandIn.on(t.standIn);
        t.hostId = SdkTestSupport.newId("h");
        t.standIn.addHostUser(t.hostId, t.user, "admin");
        t.standIn.getHost(t.hostId).name = "Home " + t.hostId;
        // the host row the home page keeps from an earlier start, and the host it shows
        SceneConfig row = new SceneConfig(t.hostId);
        row.setScheme("Home " + t.hostId);
        row.setIcon("admin");
        row.setOwner("127.0.0.1");
        AppDatabase.getDatabase().getDao().insert(row);
        PreferenceUtils.putString("CURRENT_HOST_ID", t.hostId);
        // the H5 pages (about, help centre) from the HTTP stand-in
        PreferenceUtils.putString("H5_DOCS_URL_PREFIX", MainScreenTestSupport.settings().baseUrl() + "/docs/");
        setup.on(t, t.standIn.getHost(t.hostId));
        // a new process holds no connection and no session (earlier tests of this JVM may have left them)
        MqttManager.getInstance().disconnectAll();
        MqttManager.getInstance().putCloudSessionId(t.server, "");
        MqttManager.getInstance().putHostSessionId(t.server, "");
        t.main = MainScreenTestSupport.launch();
        await("no cloud login", () -> !MqttManager.getInstance().getCloudSessionId(t.server).isEmpty());
        t.awaitHostLogin("");
        return t;
    }

    /** Waits until the main screen has logged in to its host again (a session other than this one) and used it. */
    public void awaitHostLogin(String previousSession) throws InterruptedException {
        await("no host login", () -> {
            String session = MqttManager.getInstance().getHostSessionId(server);
            if (session.isEmpty() || session.equals(previousSession)) return false;
            for (HostStandIn.Request r : standIn.received()) {
                if (session.equals(r.sessionId) && hostId.equals(r.topic)) return true;
            }
            return false;
        });
    }

    /** Closes what the test opened, the main screen last. */
    public void close() {
        for (ActivityController<? extends Activity> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the screen itself
            }
        }
        MainScreenTestSupport.close(main);
        AppProcess.stop();
        forgetDeviceTypes();
    }

    /**
     * The device-type configuration is the SDK's one copy for the whole JVM: the one the main
     * screen read from the settings stand-in is dropped, so later tests start with none loaded.
     */
    private static void forgetDeviceTypes() {
        try {
            DeviceTypeUtils types = DeviceTypeUtils.getInstant();
            Field config = DeviceTypeUtils.class.getDeclaredField("mConfig");
            config.setAccessible(true);
            config.set(types, null);
            Field cache = DeviceTypeUtils.class.getDeclaredField("mDeviceTypeLruCache");
            cache.setAccessible(true);
            ((LruCache<?, ?>) cache.get(types)).evictAll();
            new File(RuntimeEnvironment.getApplication().getFilesDir(), "home_os_auto_device_config.txt").delete();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The personal tab, shown. */
    public PersonalFragment personal() {
        MainScreenTestSupport.tap(main.get().findViewById(R.id.navigation_me));
        return (PersonalFragment) MainScreenTestSupport.shownFragment(main.get());
    }

    /** Taps a row of the personal tab (its view id is the row's number) and opens what it starts. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T openFromPersonal(int row) throws Exception {
        PersonalFragment personal = personal();
        MainScreenTestSupport.tap(personal.getView().findViewById(row));
        return (T) open(nextStarted(main.get()));
    }

    /** Creates and shows the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        idle();
        return (T) c.get();
    }

    /** The next activity the app started from this activity (or from the application). */
    public static Intent nextStarted(Activity from) {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    public static void expectStarted(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), nextStarted(from).getComponent().getClassName());
    }

    /** The requests with this cmd (and opcmd, if given) the stand-in received from this program. */
    public List<HostStandIn.Request> requests(String cmd, String opcmd) {
        List<HostStandIn.Request> out = new ArrayList<>();
        List<HostStandIn.Request> all = standIn.received();
        for (HostStandIn.Request r : all.subList(Math.min(before, all.size()), all.size())) {
            if (r.cmd.equals(cmd) && (opcmd == null || opcmd.equals(r.opcmd()))) out.add(r);
        }
        return out;
    }

    public HostStandIn.Request awaitRequest(String cmd, String opcmd) throws InterruptedException {
        await("no request " + cmd + "/" + opcmd, () -> !requests(cmd, opcmd).isEmpty());
        List<HostStandIn.Request> all = requests(cmd, opcmd);
        return all.get(all.size() - 1);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        assertTrue(what, SdkTestSupport.idleUntil(condition, 20000));
    }

    /** The material dialog on top, once shown. */
    public static MaterialDialog dialog() throws InterruptedException {
        await("no dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(MaterialDialog dialog, DialogAction which) {
        assertTrue(which + " not shown", dialog.getActionButton(which).getVisibility() == View.VISIBLE);
        dialog.getActionButton(which).performClick();
        idle();
    }

    /** Types into the dialog's input and presses its positive button. */
    public static void input(MaterialDialog dialog, String text) {
        dialog.getInputEditText().setText(text);
        press(dialog, DialogAction.POSITIVE);
    }

    /** Lays the list out (a phone's screen) so its rows exist. */
    public static View itemView(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no item at " + position, holder);
        return holder.itemView;
    }

    public static void dismissDialogs() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.dismiss();
        idle();
    }
}
