/*
 * Tests host settings reached through MoreSettingsActivity. Each test builds its
 * SettingsTestSupport with SettingsTestSupport.start, optionally seeding the host through a
 * callback. It then taps into a screen and checks the result on t.standIn, in the app database or
 * in the latest toast. The hidden removal test depends on tap order: six taps, a flush of the main
 * looper, then the seventh.
 */
package com.alnonix.lmiotappv4.ui.activity.settings;

import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.await;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.input;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.itemView;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.SettingsTestSupport;
import com.alnonix.lmiotappv4.ui.fragment.PersonalFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stand_in.host.HostStandIn;

/**
 * The host from the settings: its MQTT server address set (then it reboots), hosts recovered
 * from the cloud, and the hidden removal of every device (the settings header tapped 7 times,
 * then DELETE typed).
 */
@RunWith(RobolectricTestRunner.class)
public class HostSettingsTest {

    /**
     * t stays null until start returns, so tearDown skips close when start threw before the
     * assignment.
     */
    private SettingsTestSupport t;

    @After
    public void tearDown() {
        if (t != null) t.close();
    }

    private MoreSettingsActivity moreSettings() throws Exception {
        return t.openFromPersonal(14);
    }

    @Test
    public void hostMqttAddressSetThenHostReboots() throws Exception {
        t = SettingsTestSupport.start();
        MoreSettingsActivity more = moreSettings();
        // Row 2 of the more-settings list opens the MQTT screen; nextStarted gives the intent it
        // started, and t.open turns that intent into the activity.
        itemView(more.findViewById(R.id.activity_settings_more_rv), 2).performClick();
        HostMqttSettingsActivity screen = t.open(SettingsTestSupport.nextStarted(more));
        // The notice must show the last six characters of the host id in upper case after
        // LMIOTOS-, so an id ending in a1b2c3 expects LMIOTOS-A1B2C3. The id must have at least
        // six characters or substring throws.
        String tail = t.hostId.substring(t.hostId.length() - 6).toUpperCase();
        assertTrue(((TextView) screen.findViewById(R.id.activity_host_mqtt_settings_notice_tv)).getText().toString().contains("LMIOTOS-" + tail));

        screen.findViewById(R.id.activity_host_mqtt_settings_settings_btn).performClick();
        press(dialog(), DialogAction.POSITIVE);
        HostStandIn.Host host = t.standIn.getHost(t.hostId);
        // the app's own company server (its build's mark) for the host
        await("address set", () -> "broker-b.example".equals(host.mqttUrl));
        assertEquals("1883", host.mqttPort);
        // The request with cmd 1010 and opcmd 10043 must reach the host before the success toast
        // is checked.
        t.awaitRequest("1010", "10043");
        assertEquals(screen.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostsRecoveredFromTheCloud() throws Exception {
        // A one-element array lets the callback below hand the new host id back, since a lambda
        // cannot assign a local variable.
        String[] other = new String[1];
        // Inside the callback t is the lambda's own parameter, not the field, which is assigned
        // only when start returns.
        t = SettingsTestSupport.start((t, host) -> {
            // a second host this account uses, which this phone has not stored
            other[0] = com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId("h");
            // The other host gets two accounts, which is why the stored row's prefix is expected
            // to be 2.
            t.standIn.addHostUser(other[0], "someone", "admin");
            t.standIn.addHostUser(other[0], t.user, "user");
            t.standIn.getHost(other[0]).name = "Cottage";
        });
        MoreSettingsActivity more = moreSettings();
        itemView(more.findViewById(R.id.activity_settings_more_rv), 1).performClick();
        HostSyncActivity screen = t.open(SettingsTestSupport.nextStarted(more));
        RecyclerView rv = screen.findViewById(R.id.activity_host_sync_rv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // the current host is stored already: only the other is offered
        await("hosts listed", () -> adapter.getData().size() == 1);
        // The row title shows the host id, not the host's name.
        assertEquals(other[0], ((TextView) itemView(rv, 0).findViewById(R.id.item_host_sync_title)).getText().toString());

        itemView(rv, 0).performClick();
        press(dialog(), DialogAction.POSITIVE);
        await("stored", () -> AppDatabase.getDatabase().getHostDao().get(other[0]) != null);
        SceneConfig row = AppDatabase.getDatabase().getHostDao().get(other[0]);
        // The stored row keeps the host name in scheme and this account's role in icon.
        assertEquals("Cottage", row.getScheme());
        assertEquals("user", row.getIcon());
        assertEquals("2", row.getPrefix()); // its account count
        assertTrue(row.getSortIndex() > 0); // a new row of its own, not the first host's
        assertEquals(2, AppDatabase.getDatabase().getHostDao().getAll().size());
        // Once the host is stored, it leaves the adapter's data.
        await("removed from the offer", () -> adapter.getData().isEmpty());
    }

    /**
     * Depth-first search from root for the first TextView whose text equals text exactly; it
     * returns null when no view matches.
     */
    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void allDevicesRemovedByTheHiddenGesture() throws Exception {
        t = SettingsTestSupport.start((t, host) -> {
            t.standIn.addDevice(t.hostId, "lamp1", "0100", "Lamp");
            t.standIn.addDevice(t.hostId, "lamp2", "0100", "Lamp 2");
        });
        PersonalFragment personal = t.personal();
        TextView header = findText(personal.getView(), personal.getString(R.string.main_personal_group_title_setting));
        assertNotNull(header);
        // After six taps, idle runs queued main-thread work, and the seventh tap is the one
        // expected to open the input dialog.
        for (int i = 0; i < 6; i++) header.performClick();
        SettingsTestSupport.idle();
        header.performClick();

        // anything but DELETE is refused
        input(dialog(), "delete");
        assertEquals(personal.getString(R.string.main_personal_remove_all_devices_input_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, t.standIn.getHost(t.hostId).devices.size());

        input(dialog(), "DELETE");
        // Only after DELETE does the request with cmd 1010 and opcmd 01003 reach the host.
        t.awaitRequest("1010", "01003");
        await("removed", () -> t.standIn.getHost(t.hostId).devices.isEmpty());
        await("done", () -> personal.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
