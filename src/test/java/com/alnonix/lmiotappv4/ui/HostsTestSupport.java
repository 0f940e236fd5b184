package com.alnonix.lmiotappv4.ui;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.subscribe;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.activity.device.host.HostDetailActivity;
import com.alnonix.lmiotappv4.ui.activity.home.HomeSettingsActivity;

import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.Result;
import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudLogin;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DbTestSupport;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stand_in.host.HostStandIn;
import stand_in.host.HostsStandIn;

/**
 * Test plumbing for the host screens: the state the program has when the home page is up - the
 * app started (MyApp), its settings on the broker at 127.0.0.1, the cloud account logged in, the
 * current host logged in with its session topics subscribed, and the host's row in the database -
 * with the gateway/cloud stand-in and its host-maintenance answers (HostsStandIn).
 */
public final class HostsTestSupport extends MainScreenTestSupport {

    /** The program's state: who, where, and the stand-in. */
    public static class Home {
        public String server, user, hostId;
        public HostStandIn standIn;
        public HostsStandIn hosts;
    }

    private HostsTestSupport() {
    }

    /**
     * A fresh app whose user is logged in to the cloud and to a new host with these rights
     * ("admin", or "user" beside another admin).
     */
    public static Home home(String rights) throws Exception {
        newProcess();
        Home home = new Home();
        home.standIn = SdkTestSupport.standIn();
        home.hosts = HostsStandIn.on(home.standIn);
        home.server = SdkTestSupport.connect();
        PreferenceUtils.putString("MQTT_SERVER_IP", home.server);
        AppConfigUtils.initDefaultConfig(RuntimeEnvironment.getApplication()); // as the main screen does
        home.user = AppConfigUtils.getUserId(RuntimeEnvironment.getApplication());
        subscribe(home.server, home.user);

        home.standIn.addAccount(home.user, "123456");
        CloudApi cloud = new CloudApi(home.server, home.user);
        String cloudSession = new Result<CloudLogin.Recv>() {{ cloud.loginCloud(this); }}.get().getSessionId();
        MqttManager.getInstance().putCloudSessionId(home.server, cloudSession);
        subscribe(home.server, cloudSession);

        home.hostId = newId("h");
        if (!"admin".equals(rights)) home.standIn.addHostUser(home.hostId, newId("a"), "admin");
        home.standIn.addHostUser(home.hostId, home.user, rights);
        home.standIn.getHost(home.hostId).name = "Host " + home.hostId;
        DbTestSupport.loginHost(home.server, home.user, home.hostId);
        subscribe(home.server, home.hostId + "mqtt");

        addHostRow(home.hostId, "Host " + home.hostId, rights);
        PreferenceUtils.putString("CURRENT_HOST_ID", home.hostId);
        return home;
    }

    /** The host's row as the home page stores it from the host list. */
    public static void addHostRow(String hostId, String name, String rights) {
        SceneConfig row = new SceneConfig(hostId);
        row.setScheme(name);
        row.setIcon(rights);
        row.setOwner("127.0.0.1");
        row.setRemark("True");
        AppDatabase.getDatabase().getHostDao().insert(row);
    }

    /** Waits for a request of this home's user (to its host, or to the cloud) with this cmd and opcmd (and opcode). */
    public static HostStandIn.Request request(Home home, String cmd, String opcmd, long timeoutMs) throws InterruptedException {
        return request(home, cmd, opcmd, null, timeoutMs);
    }

    public static HostStandIn.Request request(Home home, String cmd, String opcmd, String opcode, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (HostStandIn.Request r : home.standIn.received()) {
                boolean mine = home.hostId.equals(r.topic) || home.user.equals(field(r, "user_id"))
                        || home.user.equals(field(r, "account_id")) || home.user.equals(field(r, "id"));
                if (mine && r.cmd.equals(cmd) && (opcmd == null || opcmd.equals(r.opcmd()))
                        && (opcode == null || opcode.equals(r.opcode()))) return r;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public static String field(HostStandIn.Request r, String key) {
        return r.data.has(key) && r.data.get(key).isJsonPrimitive() ? r.data.get(key).getAsString() : "";
    }

    /** Clicks the item view at this adapter position (laid out first). */
    public static void clickItem(RecyclerView rv, int position) {
        View item = itemView(rv, position);
        item.performClick();
        idle();
    }

    /**
     * Closes the screens a test opened (so their SDK callbacks are removed, as when the user
     * leaves them), ends the SDK's connections and waiting callbacks, and ends the app process.
     */
    public static void tearDown() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.dismiss();
        ShadowDialog.reset();
        closeAll();
        idle();
        // as when the app's process ends: no connection or waiting callback is left to the next test
        MqttManager.getInstance().disconnectAll();
        AppProcess.stop();
    }

    /** The home page opens the current home's settings (as HomeFragment does). */
    public static ActivityController<HomeSettingsActivity> openSettings(Home home, String rights) {
        Activity homePage = Robolectric.buildActivity(Activity.class).setup().get();
        HomeSettingsActivity.start(homePage, home.hostId, rights, true);
        return show(HomeSettingsActivity.class, shadowOf(homePage).getNextStartedActivity());
    }

    /** The settings' host entry opens the detail; waits until it shows the host's firmware. */
    public static ActivityController<HostDetailActivity> openDetail(ActivityController<HomeSettingsActivity> settings) throws Exception {
        settings.get().findViewById(R.id.activity_home_settings_host_layout).performClick();
        Intent intent = nextStarted(settings.get());
        ActivityController<HostDetailActivity> detail = show(HostDetailActivity.class, intent);
        TextView slave = detail.get().findViewById(R.id.activity_host_detail_slave_host);
        await("detail loaded", () -> slave.getVisibility() == View.VISIBLE);
        return detail;
    }

}
