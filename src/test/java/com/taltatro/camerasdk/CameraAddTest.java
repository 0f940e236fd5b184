/*
 * Robolectric tests of the camera-adding screens. CameraAddActivity lists cameras that answer the
 * LAN search, leaving out ids it was given, and returns the chosen one. It drops a search answer
 * that arrives while it closes. For a camera whose code asks for access-point setup, it sends the
 * home Wi-Fi to the camera over HTTP. CameraAddQrActivity checks a scanned code and returns the
 * camera in it. The HTTP test points the app's OkHttpClient at a local HttpServer, so the request
 * the camera would get can be read back.
 */
package com.taltatro.camerasdk;

import static com.taltatro.camerasdk.CameraTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.camerasdk.R;
import com.sun.net.httpserver.HttpServer;
import com.taltatro.camerasdk.bean.CameraInfo;
import com.taltatro.camerasdk.ui.CameraAddActivity;
import com.taltatro.camerasdk.ui.CameraAddQrActivity;

import network.http.request.HttpRequestFactory;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraAddTest {

    private static MaterialDialog latestDialog() {
        // Returns null when no dialog has been shown yet, which the waits below rely on.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cameraFoundOnTheLanIsReturnedForAdding() {
        String known = "VSTC600001KNOWN";
        // The known camera is made findable, so leaving it out of the list is really tested.
        NativeCaller.putCamera(known, "888888");
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // the cameras the app already has are not offered again
        caller.startActivityForResult(CameraAddActivity.createIntentForList(caller, new ArrayList<>(Arrays.asList(known))), 1);
        Intent next = shadowOf(caller).getNextStartedActivity();
        CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class, next).setup().get();
        RecyclerView list = add.findViewById(R.id.camera_add_rv);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        int lanRow = -1;
        // Every row's id is checked against the known one, while lanRow keeps the row of
        // LAN_CAMERA_ID.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String id = ((TextView) CameraTestSupport.row(list, i).findViewById(R.id.camera_item_rv_add_wifi_tv)).getText().toString();
            assertFalse(known.equals(id));
            if (NativeCaller.LAN_CAMERA_ID.equals(id)) lanRow = i;
        }
        assertTrue(lanRow >= 0);

        CameraTestSupport.row(list, lanRow).findViewById(R.id.camera_item_rv_add_wifi_add_iv).performClick();
        MaterialDialog dialog = latestDialog();
        // A checked prompt box is what makes the result carry isPersonal as true.
        dialog.setPromptCheckBoxChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(NativeCaller.LAN_CAMERA_ID, shadowOf(add).getResultIntent().getStringExtra("cameraId"));
        assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("isPersonal", false));
    }

    @Test
    public void searchAnswerArrivingAsTheScreenClosesIsDropped() {
        ActivityController<CameraAddActivity> add = Robolectric.buildActivity(CameraAddActivity.class,
                CameraAddActivity.createIntentForList(RuntimeEnvironment.getApplication(), new ArrayList<String>())).setup();
        RecyclerView list = add.get().findViewById(R.id.camera_add_rv);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // one more camera answers the search just before the user leaves the screen
        BridgeService.CallBack_SearchCameraResult(0, "00:11:22:33:44:66", "IPCAM", "VSTC600004LATER", "127.0.0.1", 80);
        add.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraAccessPointGetsTheHomeWifi() throws Exception {
        // the camera's own access point answers set_wifi.cgi; here on 127.0.0.1
        AtomicReference<String> asked = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Keeps the path and query of the last request for the assertions.
            asked.set(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
            // The reply body has the form var result="ok";
            byte[] body = "var result=\"ok\";".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        // Every request keeps its path and query, but its host and port are rewritten to the local
        // server, so calls aimed at the camera's address arrive here.
        HttpRequestFactory.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl local = chain.request().url().newBuilder().host("127.0.0.1").port(port).build();
            return chain.proceed(chain.request().newBuilder().url(local).build());
        }).build());
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            // The location permissions and the GPS provider are set up before Wi-Fi, with the
            // phone on HomeWiFi at 2437 MHz, a 2.4 GHz frequency.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            wifi.setWifiEnabled(true);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("HomeWiFi");
            shadowOf(info).setFrequency(2437);
            shadowOf(wifi).setConnectionInfo(info);

            // a camera whose QR code says it must be set up through its own access point
            CameraInfo camera = new CameraInfo("VSTC600002APMOD", "8");
            Intent intent = CameraAddActivity.createIntentForCamera(app, new ArrayList<String>(), camera);
            CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class, intent).setup().get();
            // Waits until the activity has registered its network callback.
            idleUntil(() -> !shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().isEmpty());
            // the phone joins the camera's access point
            for (ConnectivityManager.NetworkCallback callback
                    : shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks()) {
                // Each registered callback is told that network 7 is available.
                callback.onAvailable(ShadowNetwork.newInstance(7));
            }
            // The password prompt has an input field, so the wait is for a dialog that has one.
            idleUntil(() -> latestDialog() != null && latestDialog().getInputEditText() != null);
            MaterialDialog dialog = latestDialog();
            dialog.getInputEditText().setText("home-pass");
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            idleUntil(() -> "设置摄像头 Wifi 成功, 请等待摄像头连接 Wifi 成功".equals(ShadowToast.getTextOfLatestToast()));
            // The query must start with enable=1 and the home SSID, and must carry the typed
            // password as wpa_psk between & separators.
            assertTrue(asked.get(), asked.get().startsWith("/set_wifi.cgi?enable=1&ssid=HomeWiFi&"));
            assertTrue(asked.get(), asked.get().contains("&wpa_psk=home-pass&"));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void scannedCameraCodeIsReturnedForAdding() {
        CameraAddQrActivity scan = Robolectric.buildActivity(CameraAddQrActivity.class,
                CameraAddQrActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // A URL is not a camera code, so the error toast ending in 08 is shown.
        scan.onResultCallback("http://127.0.0.1/not-a-camera");
        idleUntil(() -> "请检查二维码是否正确 08".equals(ShadowToast.getTextOfLatestToast()));

        // a code saying the camera must first be given a Wi-Fi network; the user says it has one
        scan.onResultCallback("{\"ID\":\"VSTC600003QRCOD\",\"WiFi\":\"8\"}");
        // Two dialogs follow each other, and each is confirmed with its positive button.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("VSTC600003QRCOD", result.getStringExtra("cameraId"));
        assertEquals("8", result.getStringExtra("wifi"));
        // The default here is true, so the assertion proves the extra was set to false.
        assertFalse(result.getBooleanExtra("isPersonal", true));
    }
}
