package com.alnonix.lmiotappv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.db.DbTestSupport;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddQrActivity;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stand_in.host.HostStandIn;
import stand_in.host.PahoServiceBinding;
import stand_in.host.SettingsServer;

/**
 * Test plumbing for the main screen: the broker with the gateway/cloud stand-in (shared with the
 * SDK tests), the HTTP settings stand-in, a fresh app process with its settings pointed at
 * 127.0.0.1, and the start MyApp → SplashActivity → MainActivity; and the helpers the other
 * parts' test supports share by extending it.
 */
public class MainScreenTestSupport extends ExternalResource {

    private static SettingsServer settings;
    /** How long await waits, for a loaded machine; a condition that holds ends the wait at once. */
    public static final long WAIT_MS = 60000;
    private static final List<ActivityController<?>> shown = new CopyOnWriteArrayList<>();

    protected MainScreenTestSupport() {
    }

    public static synchronized SettingsServer settings() throws Exception {
        if (settings == null) {
            settings = new SettingsServer();
            settings.start();
            settings.putServer(SettingsServer.ANY_APPLICATION, "MqttServerUrl", "http://" + server());
            // the vendor's catalogue (the one the app ships) and the stand-in's own device types
            try (java.io.Reader r = new java.io.FileReader("src/main/assets/auto_device_config.json")) {
                settings.putDeviceTypes(com.google.gson.JsonParser.parseReader(r).getAsJsonObject());
            }
            settings.putDeviceType("switch", "", "switch", "electric", "Switch");
            settings.putDeviceType("curtain", "", "curtain", "", "Curtain");
            settings.serveDocs(new File("src/main/assets/docs"));
        }
        return settings;
    }

    public static HostStandIn standIn() throws Exception {
        return SdkTestSupport.standIn();
    }

    public static String server() throws Exception {
        return SdkTestSupport.server();
    }

    /** A new app process: no database, settings or MQTT connection of an earlier test; MyApp started. */
    public static void newProcess() throws Exception {
        // the SDK's manager outlives a Robolectric test
        MqttManager.getInstance().disconnectAll();
        DbTestSupport.resetDatabase();
        AppProcess.clearPreferences();
        AppProcess.start();
    }

    /**
     * A fresh install started as the system starts it (MyApp.onCreate in the main process), with
     * the agreement accepted and every address setting on 127.0.0.1. Returns the user id the app
     * uses on the cloud.
     */
    public static String freshApp() throws Exception {
        if (System.getProperty("mainui.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        newProcess();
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
        PreferenceUtils.putString("H5_DOCS_URL_PREFIX", s.baseUrl() + "/docs/");
        // the main screen's first step; after it the user id (made from the mark) stays the same
        AppConfigUtils.initDefaultConfig(app);
        s.putHeaderImage(AppConfigUtils.getUpdateMark(app), s.baseUrl() + "/home.png", s.baseUrl() + "/room.png");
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
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        return SdkTestSupport.idleUntil(condition, timeoutMs);
    }

    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        assertTrue(what, idleUntil(condition, WAIT_MS));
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
        idle();
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
        view.measure(w, h);
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps a view and lets the main thread run what the tap posted. */
    public static void tap(View view) {
        assertTrue("not clickable: " + view, view.performClick());
        idle();
    }

    public static <V extends View> V view(Fragment fragment, int id) {
        V v = fragment.getView().findViewById(id);
        assertNotNull("no view " + id, v);
        return v;
    }

    /** The item view at this adapter position, the list laid out first. */
    public static View itemView(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no item at " + position, holder);
        return holder.itemView;
    }

    /** The next activity the app started from this activity (or from the application). */
    public static Intent nextStarted(Activity from) {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** Builds and starts a screen (as the system does for this intent); closeAll() closes it. */
    public static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(controller);
        return controller;
    }

    /** Closes the screens shown, the last first, so their polls and SDK callbacks end with the test. */
    public static void closeAll() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!shown.get(i).get().isDestroyed()) shown.get(i).pause().stop().destroy();
        }
        shown.clear();
    }

    /** The material dialog on top, once shown. */
    public static MaterialDialog dialog() throws InterruptedException {
        await("no dialog", () -> showingDialog() != null);
        return showingDialog();
    }

    /** The material dialog showing now, or null. */
    public static MaterialDialog showingDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing() ? (MaterialDialog) d : null;
    }

    /**
     * The scan a screen asked for (QrUtils.startQrScan): the scanner screen (DeviceAddQrActivity)
     * is opened with the screen's request and handed the text its camera read; its result goes
     * back to the screen.
     */
    public static void scan(Activity screen, String text) throws Exception {
        await("the scanner is opened", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceAddQrActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<DeviceAddQrActivity> scanner = show(DeviceAddQrActivity.class, request);
        assertTrue(scanner.get().onResultCallback(text));
        assertTrue(scanner.get().isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
        scanner.pause().stop().destroy();
        idle();
    }

    /** Grants what the QR scan asks for. */
    public static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void press(Dialog dialog, DialogAction which) {
        View button = ((MaterialDialog) dialog).getActionButton(which);
        assertTrue(which + " not shown", button.getVisibility() == View.VISIBLE);
        button.performClick();
        idle();
    }

    /** Types into the dialog's input and presses its positive button. */
    public static void input(MaterialDialog dialog, String text) {
        dialog.getInputEditText().setText(text);
        press(dialog, DialogAction.POSITIVE);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Puts the SDK's one device-type configuration of the JVM (in memory and on file) as given; null:
     * none loaded, so later tests start with none.
     */
    protected static void restoreDeviceTypes(Object config, byte[] file) {
        try {
            DeviceTypeUtils types = DeviceTypeUtils.getInstant();
            typesField("mConfig").set(types, config);
            ((LruCache<?, ?>) typesField("mDeviceTypeLruCache").get(types)).evictAll();
            if (file != null) Files.write(typesFile().toPath(), file);
            else typesFile().delete();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Field typesField(String name) throws NoSuchFieldException {
        Field field = DeviceTypeUtils.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static File typesFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "home_os_auto_device_config.txt");
    }
}
