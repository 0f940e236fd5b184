package com.alnonix.lmiotappv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.db.DbTestSupport;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import stand_in.host.HostStandIn;
import stand_in.host.PahoServiceBinding;
import stand_in.host.SettingsServer;

/**
 * Test plumbing for the main screen: the broker with the gateway/cloud stand-in (shared with the
 * SDK tests), the HTTP settings stand-in, a fresh app process with its settings pointed at
 * 127.0.0.1, and the start MyApp → SplashActivity → MainActivity.
 */
public final class MainScreenTestSupport {

    private static SettingsServer settings;

    private MainScreenTestSupport() {
    }

    public static synchronized SettingsServer settings() throws Exception {
        if (settings == null) {
            settings = new SettingsServer();
            settings.start();
            settings.putServer(SettingsServer.ANY_APPLICATION, "MqttServerUrl", "http://" + server());
            settings.putDeviceType("switch", "", "switch", "electric", "Switch");
            settings.putDeviceType("curtain", "", "curtain", "", "Curtain");
        }
        return settings;
    }

    /**
     * The shared broker and stand-in. Moquette 0.17 can report port 0 before Netty has recorded the
     * bound one, and the stand-in then fails to connect; a second try starts a fresh broker.
     */
    public static HostStandIn standIn() throws Exception {
        for (int attempt = 1; ; attempt++) {
            try {
                return SdkTestSupport.standIn();
            } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                if (attempt == 3) throw e;
            }
        }
    }

    public static String server() throws Exception {
        standIn();
        return SdkTestSupport.server();
    }

    /**
     * A fresh install started as the system starts it (MyApp.onCreate in the main process), with
     * the agreement accepted and every address setting on 127.0.0.1. Returns the user id the app
     * uses on the cloud.
     */
    public static String freshApp() throws Exception {
        if (System.getProperty("mainui.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        DbTestSupport.resetDatabase();
        AppProcess.clearPreferences();
        AppProcess.start();
        Application app = RuntimeEnvironment.getApplication();
        PahoServiceBinding.bind(app);
        SettingsServer s = settings();
        PreferenceUtils.putBoolean("AGREE_EVERY_THINGS", true);
        PreferenceUtils.putBoolean("IGNORE_BATTERY_OPTIMIZATIONS_FOR_APP", false);
        PreferenceUtils.putString("MQTT_SERVER_IP", server());
        PreferenceUtils.putString(AppConfigUtils.SERVER_LIST_URL, s.serverListUrl());
        PreferenceUtils.putString("DEVICE_CONFIG_URL", s.deviceConfigUrl());
        PreferenceUtils.putString("HOME_HEADER_IMAGE_URL_PREFIX", s.headerImagePrefix());
        PreferenceUtils.putString("UDP_BROADCAST_IP", "127.0.0.1");
        // the main screen's first step; after it the user id (made from the mark) stays the same
        AppConfigUtils.initDefaultConfig(app);
        return AppConfigUtils.getUserId(app);
    }

    /** Makes the phone's active network Wi-Fi (the app looks for hosts on the LAN then). */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /**
     * Launches the app's launcher activity (SplashActivity) and follows it to the main screen.
     * While the launcher is not yet in the build, the main screen is started with the plain
     * intent the launcher sends.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() {
        Intent next;
        Class<? extends android.app.Activity> splashClass = null;
        try {
            splashClass = (Class<? extends android.app.Activity>) Class.forName("com.alnonix.lmiotappv4.ui.activity.SplashActivity");
        } catch (ClassNotFoundException e) {
            // not in the build yet
        }
        if (splashClass != null) {
            ActivityController<? extends android.app.Activity> splash = Robolectric.buildActivity(splashClass).setup();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("the splash screen opened nothing", next);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            splash.pause().stop().destroy();
        } else {
            next = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        }
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Closes the main screen (which disconnects MQTT) and idles the rest away. */
    public static void close(ActivityController<MainActivity> main) {
        if (main != null) main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        return SdkTestSupport.idleUntil(condition, timeoutMs);
    }

    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        assertTrue(what, idleUntil(condition, 20000));
    }

    /**
     * Runs the services the app started of this class, as the system would: each is created and
     * handed its intent. Returns how many were run.
     */
    public static <T extends Service> int runStartedServices(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        int n = 0;
        Intent intent;
        java.util.List<Intent> others = new java.util.ArrayList<>();
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName c = intent.getComponent();
            if (c != null && type.getName().equals(c.getClassName())) {
                Robolectric.buildService(type, intent).create().startCommand(0, ++n);
            } else {
                others.add(intent);
            }
        }
        for (Intent other : others) app.startService(other);
        return n;
    }

    /** The fragment of the main screen that is showing now. */
    public static Fragment shownFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getView() != null) return f;
        }
        return null;
    }

    /** Runs the main thread, then measures and lays out the view as a 1080x1920 screen would. */
    public static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
        view.measure(w, h);
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps a view and lets the main thread run what the tap posted. */
    public static void tap(View view) {
        assertTrue("not clickable: " + view, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <V extends View> V view(Fragment fragment, int id) {
        V v = fragment.getView().findViewById(id);
        assertNotNull("no view " + id, v);
        return v;
    }
}
