package com.alnonix.lmiotappv4.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.fragment.PersonalFragment;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stand_in.host.HostStandIn;
import stand_in.host.SettingsStandIn;

/**
 * Test plumbing for the settings screens, from the program's start: a fresh app (MyApp) whose
 * settings point at the broker and the HTTP stand-in on 127.0.0.1, a gateway the user is admin
 * of stored as the current host, the launcher followed to the main screen, which logs in to the
 * cloud and to that host; then the personal tab, whose rows open the screens.
 */
public final class SettingsTestSupport extends MainScreenTestSupport {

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
        t.user = freshApp();
        t.server = server();
        t.standIn = standIn();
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
        AppDatabase.getDatabase().getHostDao().insert(row);
        PreferenceUtils.putString("CURRENT_HOST_ID", t.hostId);
        setup.on(t, t.standIn.getHost(t.hostId));
        // a new process holds no session (earlier tests of this JVM may have left them)
        MqttManager.getInstance().putCloudSessionId(t.server, "");
        MqttManager.getInstance().putHostSessionId(t.server, "");
        t.main = launch();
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
        close(main);
        AppProcess.stop();
        restoreDeviceTypes(null, null);
    }

    /** The personal tab, shown. */
    public PersonalFragment personal() {
        tap(main.get().findViewById(R.id.navigation_me));
        return (PersonalFragment) shownFragment(main.get());
    }

    /** Taps a row of the personal tab (its view id is the row's number) and opens what it starts. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T openFromPersonal(int row) throws Exception {
        PersonalFragment personal = personal();
        tap(personal.getView().findViewById(row));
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
}
