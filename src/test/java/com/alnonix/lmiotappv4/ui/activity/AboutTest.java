/*
 * Drives the about rows of the personal tab and checks them against the settings server that
 * MainScreenTestSupport.settings() returns. Each test first gets a logged-in program from
 * SettingsTestSupport.start(), and tearDown closes whatever that opened, so t has to be assigned
 * before anything can fail. The update tests rewrite one server entry, keyed by the
 * APP_UPDATE_MARK preference, and tap row 9 after each change. The page tests open rows 10, 11 and
 * 12, read the URL each web view last loaded, and fetch that URL over HTTP to check what is
 * served.
 */
package com.alnonix.lmiotappv4.ui.activity;

import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.await;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.MainScreenTestSupport;
import com.alnonix.lmiotappv4.ui.SettingsTestSupport;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import stand_in.host.SettingsServer;

/**
 * The about group of the personal tab: the app update check (the newest version read from the
 * HTTP settings stand-in), the download-QR page, the about page and the help centre page.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Stays null if start() throws, so tearDown only closes a program that actually started.
     */
    private SettingsTestSupport t;

    @After
    public void tearDown() {
        if (t != null) t.close();
    }

    @Test
    public void updateCheckedAgainstTheSettingsServer() throws Exception {
        t = SettingsTestSupport.start();
        SettingsServer settings = MainScreenTestSupport.settings();
        // The update entry is looked up under this mark, so the assertion pins the key the entry
        // below must be stored under.
        String mark = PreferenceUtils.getString("APP_UPDATE_MARK", "");
        assertEquals("HomeOSzyyzn", mark);
        // putServer returns the stored entry itself, so later changes to versionCode change what
        // the next check reads without registering the entry again.
        SettingsServer.ServerEntry update = settings.putServer(mark, "AppUpdateUrl", settings.baseUrl() + "/download/app.apk");
        update.remark = "Faster start\\nFewer bugs"; // the notes' line break as the server writes it

        // the installed version (40) is the newest
        update.versionCode = "40";
        // Row 9 runs the update check; while the server's versionCode matches the installed one,
        // the result is only a toast.
        MainScreenTestSupport.tap(t.personal().getView().findViewById(9));
        await("told it is the newest", () -> "当前已经是最新版".equals(ShadowToast.getTextOfLatestToast()));

        // a newer one is offered with its notes
        update.versionCode = "41";
        // The same entry, now raised to 41, has to produce the offer dialog instead of the toast.
        MainScreenTestSupport.tap(t.personal().getView().findViewById(9));
        MaterialDialog offer = dialog();
        // The escaped backslash-n from the server comes out as a real line break, so the remark is
        // unescaped before it is shown.
        assertEquals("Faster start\nFewer bugs", offer.getContentView().getText().toString());
    }

    @Test
    public void anUpdateWithoutADownloadAddressIsNotDownloaded() throws Exception {
        t = SettingsTestSupport.start();
        // An empty download address combined with a newer versionCode still produces the offer
        // dialog.
        MainScreenTestSupport.settings().putServer(PreferenceUtils.getString("APP_UPDATE_MARK", ""), "AppUpdateUrl", "").versionCode = "41";
        MainScreenTestSupport.tap(t.personal().getView().findViewById(9));
        MaterialDialog offer = dialog();
        MainScreenTestSupport.press(offer, DialogAction.POSITIVE);
        // A started download would have put a progress dialog on top; the offer still being the
        // latest dialog shows that the positive press started nothing.
        assertSame("no download progress shown", offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadQrAndAboutPages() throws Exception {
        t = SettingsTestSupport.start();
        SettingsServer settings = MainScreenTestSupport.settings();
        settings.putServer(PreferenceUtils.getString("APP_UPDATE_MARK", ""), "app_down_url", settings.baseUrl() + "/download/qr.png");

        // Rows 11 and 10 open the same AboutActivity class; opened from row 11, it shows the QR
        // image and hides the web view.
        AboutActivity qr = t.openFromPersonal(11);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.activity_about_qr_iv).getVisibility());
        assertEquals(View.GONE, qr.findViewById(R.id.activity_about_wb).getVisibility());
        // the picture the server list names is fetched for the QR view
        await("QR picture fetched", () -> settings.requests().contains("/download/qr.png"));

        AboutActivity about = t.openFromPersonal(10);
        WebView web = about.findViewById(R.id.activity_about_wb);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The about page address is built from the settings server's base URL, not from the entry
        // added above.
        assertEquals(settings.baseUrl() + "/docs/AboutUs_zzyzn.html", shadowOf(web).getLastLoadedUrl());
        // Fetching the page proves that the loaded URL resolves on the server, not only that the
        // web view was asked to load it.
        assertTrue(served(shadowOf(web).getLastLoadedUrl()).contains("<title>About us</title>"));
    }

    /** The page at this address, as the web view gets it. */
    private static String served(String url) throws Exception {
        // Any status other than 200 fails the test before the body is read.
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (java.io.InputStream in = page.getInputStream()) {
            // Reads the whole body as UTF-8, and try-with-resources closes the stream.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void helpCentrePageGetsTheAppsConfig() throws Exception {
        t = SettingsTestSupport.start();
        HelpCenterActivity help = t.openFromPersonal(12);
        WebView web = help.findViewById(R.id.activity_help_center_wb);
        ShadowWebView shadow = shadowOf(web);
        // Only the part up to ?v= is checked, so this test does not fix the value that follows.
        assertTrue(shadow.getLastLoadedUrl().startsWith(MainScreenTestSupport.settings().baseUrl() + "/docs/Index_zzyzn.html?v="));
        assertTrue(served(shadow.getLastLoadedUrl()).contains("<title>Help centre</title>"));

        // the page asks the app for its settings through its bridge
        Object bridge = shadow.getJavascriptInterface("androidNotify");
        // The method is looked up reflectively on whatever object was registered as androidNotify;
        // setAccessible lets the call go through even if that class is not public.
        Method ask = bridge.getClass().getMethod("jsGetConfig", String.class);
        ask.setAccessible(true);
        ask.invoke(bridge, "");
        // idle() lets pending main-looper work finish before the evaluated script is read.
        SettingsTestSupport.idle();
        String answer = shadow.getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("jsRespondsToGetConfig("));
        // The JSON answer has to carry the user and the host that start() created.
        assertTrue(answer, answer.contains("\"user_id\":\"" + t.user + "\""));
        assertTrue(answer, answer.contains("\"hostId\":\"" + t.hostId + "\""));

        // with no address set, the built-in one is reached over https
        PreferenceUtils.remove("H5_DOCS_URL_PREFIX");
        // With H5_DOCS_URL_PREFIX removed, a newly opened screen has to fall back to its built-in
        // prefix instead of the settings server's address.
        HelpCenterActivity unset = t.openFromPersonal(12);
        assertTrue(shadowOf((WebView) unset.findViewById(R.id.activity_help_center_wb)).getLastLoadedUrl().startsWith("https://docs.example:9011/Index_zzyzn.html?v="));
    }
}
