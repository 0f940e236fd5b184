/*
 * Drives the home screen's "+" sheet through a QR scan and checks what each scanned text leads to.
 * Each test starts a fresh app, adds a host with favourites, and logs in with a chosen role
 * through home(). It then feeds text to scan(), which opens the toolbar's add menu, taps the QR
 * entry and hands the text to the main screen as the scanner's result. Results are read back from
 * requests the host recorded, toasts, started activities and services, a local UDP socket and
 * saved preferences. tearDown() destroys the user list screen if one was built, then closes the
 * main screen and stops the app process.
 */
package com.alnonix.lmiotappv4.ui.fragment;

import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.await;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.close;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.grantCamera;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.showingDialog;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.freshApp;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.launch;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.shownFragment;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.tap;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.toast;
import static com.alnonix.lmiotappv4.ui.fragment.HomeFragmentTest.hostRequest;
import static com.alnonix.lmiotappv4.ui.fragment.HomeFragmentTest.hostWithFavourites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.alnonix_mqtt_sdk.service.UDPSendService;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.bean.user.UserUDPConfig;
import com.alnonix.lmiotappv4.ui.MainScreenTestSupport;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.activity.user.UserListActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The home "+" sheet's QR scan: the host's web login, a background-music host given a user over
 * UDP, and the server change; a user who is not the host's admin is refused the web login.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeQrTest {

    private ActivityController<MainActivity> main;
    /**
     * Set only by the UDP test, which builds the user list screen itself from the intent the main
     * screen started. It stays null otherwise, hence the null check in tearDown().
     */
    private ActivityController<UserListActivity> users;

    @After
    public void tearDown() {
        if (users != null) users.pause().stop().destroy();
        close(main);
        AppProcess.stop();
    }

    /**
     * Adds the user with the given role to the host and grants the camera permission, both before
     * launch. It then waits until the fragment's userRole equals that role, which the web-login
     * permission check depends on.
     */
    private HomeFragment home(String hostId, String user, String role) throws Exception {
        standIn().addHostUser(hostId, user, role);
        grantCamera();
        main = launch();
        HomeFragment home = (HomeFragment) shownFragment(main.get());
        await("not logged in as " + role, () -> role.equals(home.userRole));
        return home;
    }

    /** "+" → scan QR code; the scanner's result goes back to the main screen. */
    private void scan(HomeFragment home, String text) throws Exception {
        Toolbar toolbar = home.getView().findViewById(R.id.fragment_home_toolbar);
        // performIdentifierAction returns true only if the add item was found and handled, so a
        // missing menu item fails here rather than at the dialog lookup.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.main_home_add_action_add, 0));
        // The add sheet is the latest dialog shown; its QR entry must be tapped before the scanned
        // text is delivered.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_home_add_qr_tv));
        MainScreenTestSupport.scan(main.get(), text);
    }

    @Test
    public void webLoginOpensOnTheHost() throws Exception {
        String user = freshApp();
        String hostId = hostWithFavourites(user);
        HomeFragment home = home(hostId, user, "admin");
        // The text is "web", then the host id, then "#web_login"; for a host id h1 it reads
        // "webh1#web_login".
        scan(home, "web" + hostId + "#web_login");
        await("no web login sent", () -> hostRequest(hostId, "1020", null));
        String done = home.getString(R.string.host_web_login);
        await("no web login toast", () -> done.equals(toast()));
    }

    @Test
    public void musicHostGetsTheChosenUserOverUdp() throws Exception {
        String user = freshApp();
        String hostId = hostWithFavourites(user);
        // A second user on the host; its name must appear in the UDP message sent after the
        // picker's first row is clicked.
        standIn().addHostUser(hostId, "bgmusic01", "user");
        HomeFragment home = home(hostId, user, "admin");
        // The socket is created unbound so that address reuse can be set before bind, where it
        // takes effect.
        try (DatagramSocket music = new DatagramSocket(null)) {
            // the app's sender binds the port on the wildcard address; the exact address wins
            music.setReuseAddress(true);
            // Port 0 lets the system pick a free port. The scanned JSON carries that port, so the
            // app sends to this socket.
            music.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            // receive() below blocks for at most 20 s and then throws SocketTimeoutException, so
            // the test fails instead of hanging.
            music.setSoTimeout(20000);
            scan(home, "{\"identifier\":\"config_background_music_host\",\"mode\":\"lan\",\"ip\":\"127.0.0.1\",\"port\":"
                    + music.getLocalPort() + "}");

            // Robolectric records started activities instead of running them. The intent is
            // checked for flag 1 and a UserUDPConfig holding the socket's port.
            Intent started = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(UserListActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(1, started.getIntExtra("flag", 0));
            assertEquals(music.getLocalPort(), ((UserUDPConfig) started.getSerializableExtra("config")).getPort());
            // The screen is built from the recorded intent so it sees the same extras, and it is
            // kept in users so that tearDown() destroys it.
            users = Robolectric.buildActivity(UserListActivity.class, started).setup();
            await("no music user picker", () -> showingDialog() != null && showingDialog().getRecyclerView() != null);
            RecyclerView rv = showingDialog().getRecyclerView();
            // Lays out the list so that view holders exist; otherwise
            // findViewHolderForAdapterPosition(0) returns null.
            MainScreenTestSupport.layout(rv);
            rv.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Exactly one UDPSendService start is expected, and running it sends the datagram read
            // below.
            assertEquals(1, MainScreenTestSupport.runStartedServices(UDPSendService.class));

            // A datagram longer than 4096 bytes is cut to fit the buffer, which would make the
            // contains checks see only its start.
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            music.receive(packet);
            String msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            // The message is passed as the assertion text so that a failure shows what arrived. It
            // must contain the picked user, the host id and 2261351.
            assertTrue(msg, msg.contains("bgmusic01") && msg.contains(hostId) && msg.contains("2261351"));
        }
    }

    @Test
    public void brokenJsonCodeIsRefused() throws Exception {
        String user = freshApp();
        HomeFragment home = home(hostWithFavourites(user), user, "admin");
        // The identifier has no value. The only expected result is the QR failure toast, read
        // without waiting.
        scan(home, "{\"identifier\":}");
        assertEquals(home.getString(R.string.device_add_qr_failure), toast());
    }

    @Test
    public void serverChangeIsSavedAndAUserIsRefusedTheWebLogin() throws Exception {
        String user = freshApp();
        String hostId = hostWithFavourites(user);
        HomeFragment home = home(hostId, user, "user");
        scan(home, "web" + hostId + "#web_login");
        // The refusal is immediate: the permission toast is checked at once, and no 1020 request
        // reaches the host.
        assertEquals(home.getString(R.string.host_detail_permission), toast());
        assertFalse(hostRequest(hostId, "1020", null));

        String change = "{\"ip\":\"127.0.0.1\",\"port\":\"1884\",\"account\":\"acc\",\"password\":\"pwd\",\"company\":\"mk\"}";
        // DES in CBC mode with PKCS5 padding, using the same 8 bytes as key and IV. The result is
        // then Base64 without line breaks, and the app must decrypt it back to this JSON for the
        // dialog to show the address.
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        byte[] key = "YOUR_KEY".getBytes(StandardCharsets.UTF_8);
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        String content = Base64.encodeToString(des.doFinal(change.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        scan(home, "{\"identifier\":\"alg\",\"content\":\"" + content + "\"}");
        MaterialDialog confirm = dialog();
        // The confirmation shows the new server as ip:port before anything is saved.
        assertTrue(confirm.getContentView().getText().toString().contains("127.0.0.1:1884"));
        // the confirmation restarts the app 500 ms later (the clock is not run that far)
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        MainScreenTestSupport.idle();
        // Each field is saved under its own key: ip:port, account, password, company as HOST_MARK,
        // plus the custom-server flag.
        assertEquals("127.0.0.1:1884", PreferenceUtils.getString("MQTT_SERVER_IP", ""));
        assertEquals("acc", PreferenceUtils.getString("MQTT_SERVER_USER_ID", ""));
        assertEquals("pwd", PreferenceUtils.getString("MQTT_SERVER_USER_PWD", ""));
        assertEquals("mk", PreferenceUtils.getString("HOST_MARK", ""));
        assertTrue(PreferenceUtils.getBoolean("MQTT_SERVER_USER_CUSTOM", false));
    }
}
