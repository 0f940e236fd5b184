/*
 * Checks the sheets opened from the home toolbar against hosts kept by standIn(). loggedInHome()
 * launches the main screen and idles until the host has received a 1002 request and the state line
 * names the host; both tests start from there. The first test adds a second host with a stored
 * SceneConfig and switches to it from the host list. The second taps the security header, then
 * reopens the host sheet three times: for all-on, the web address and the share QR. textView() is
 * shared with TabsTest for finding a label inside a row.
 */
package com.alnonix.lmiotappv4.ui.fragment;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.await;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.close;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.freshApp;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.launch;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.layout;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.shownFragment;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.tap;
import static com.alnonix.lmiotappv4.ui.fragment.HomeFragmentTest.contains;
import static com.alnonix.lmiotappv4.ui.fragment.HomeFragmentTest.hostRequest;
import static com.alnonix.lmiotappv4.ui.fragment.HomeFragmentTest.hostWithFavourites;
import static com.alnonix.lmiotappv4.ui.fragment.HomeFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home toolbar's host sheets against the gateway stand-in: switching the current host, the
 * security header, all devices on, the host's web address and its share QR.
 */
@RunWith(RobolectricTestRunner.class)
public class HostSheetTest {

    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        close(main);
        AppProcess.stop();
    }

    /**
     * Idles for up to 20000 ms until both hold: the 1002 request was received and the state line
     * contains "Home " plus the host id. The failure message reports both values, so a timeout
     * shows which condition failed.
     */
    private HomeFragment loggedInHome(String hostId) throws Exception {
        main = launch();
        HomeFragment home = (HomeFragment) shownFragment(main.get());
        // the state line names the host once it is bound ("Connected to ...", then "... connected")
        boolean ok = com.alnonix.lmiotappv4.ui.MainScreenTestSupport.idleUntil(() -> hostRequest(hostId, "1002", null)
                && home.getHostStateText().contains("Home " + hostId), 20000);
        assertTrue("not logged in to the host: 1002 " + hostRequest(hostId, "1002", null) + ", state '" + home.getHostStateText() + "'", ok);
        return home;
    }

    /**
     * Depth-first search from v for the first TextView whose text equals text exactly. It returns
     * null when nothing matches, including for a view that is neither a TextView nor a ViewGroup.
     * contentEquals accepts any CharSequence, so styled text matches too.
     */
    static TextView textView(android.view.View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = textView(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void hostListSheetSwitchesTheCurrentHost() throws Exception {
        String user = freshApp();
        String first = hostWithFavourites(user);
        String second = newId("h");
        // The second host is named Office and has the user as its admin.
        standIn().addHost(second).name = "Office";
        standIn().addHostUser(second, user, "admin");
        // A local SceneConfig row for the second host with scheme Office. The host list row is
        // then found by the text "Office " with a trailing space.
        SceneConfig office = new SceneConfig(second);
        office.setScheme("Office");
        office.setRemark("True");
        AppDatabase.getDatabase().getHostDao().insert(office);
        HomeFragment home = loggedInHome(first);

        // The toolbar logo opens the host list sheet.
        tap(home.getView().findViewById(R.id.fragment_home_toolbar_logo_ib));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView hosts = sheet.findViewById(R.id.bottom_dialog_home_host_list_rv);
        await("the other host is not listed", () -> row(hosts, "Office ") != null);
        tap(row(hosts, "Office "));
        // After the tap, the test expects a login to the second host, its id saved as
        // CURRENT_HOST_ID, and a state line naming Office.
        await("no login to the other host", () -> hostRequest(second, "1002", null));
        assertEquals(second, PreferenceUtils.getString("CURRENT_HOST_ID", ""));
        await("the other host is not shown as connected", () -> home.getHostStateText().contains("Office"));
    }

    @Test
    public void securityAllOnWebAddressAndShareQr() throws Exception {
        String user = freshApp();
        // Set before launch, so that the home list includes the security header.
        PreferenceUtils.putBoolean("HOST_SHOW_SECURITY", true);
        String hostId = hostWithFavourites(user);
        HomeFragment home = loggedInHome(hostId);
        // The live host record; the waits below read its security flag and device state as the app
        // changes them.
        stand_in.host.HostStandIn.Host host = standIn().getHost(hostId);
        RecyclerView list = home.getView().findViewById(R.id.fragment_home_devices_rv);

        // arm: the security header shows the host's mode and a tap changes it
        String disarmed = home.getString(R.string.host_detail_security_states_disarm);
        await("no security header", () -> row(list, disarmed) != null);
        // the security header's row (the message header above it has the same layout)
        tap((android.view.View) textView(row(list, disarmed), disarmed).getParent());
        // The host's security flag turning true is the proof of the tap, after which the header
        // must show the arming text.
        await("not armed on the host", () -> host.security);
        String armed = home.getString(R.string.host_detail_security_states_arming);
        await("armed not shown", () -> row(list, armed) != null);

        // all devices on, from the host sheet
        tap(home.getView().findViewById(R.id.fragment_home_menu_ib));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The host sheet's title names the current host as "Home " followed by its id.
        assertTrue(contains(sheet.findViewById(R.id.bottom_dialog_home_host_control_title_tv), "Home " + hostId));
        tap(sheet.findViewById(R.id.bottom_dialog_home_host_control_on_tv));
        // All-on is expected as request 1010 with data 0100A, after which the host's switch
        // reports onoff "1".
        await("all-on not sent", () -> hostRequest(hostId, "1010", "0100A"));
        await("the host's devices are not on", () ->
                "1".equals(host.devices.get("sw" + hostId).get("onoff").getAsString()));

        // the host's web address
        tap(home.getView().findViewById(R.id.fragment_home_menu_ib));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_home_host_control_web_tv));
        await("no web address dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && "127.0.0.1".contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()));
        ShadowDialog.getLatestDialog().dismiss();

        // the share QR of the host
        tap(home.getView().findViewById(R.id.fragment_home_menu_ib));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_home_host_control_share_tv));
        Dialog share = ShadowDialog.getLatestDialog();
        ImageView qr = share.findViewById(R.id.dialog_share_qr_iv);
        assertNotNull(qr);
        // The QR picture may be set after the dialog shows, so the test waits for a drawable
        // rather than asserting at once.
        await("no QR picture", () -> qr.getDrawable() != null);
    }
}
