/*
 * Exercises the area, automation, voice and personal tabs of the main screen against hosts and
 * cloud requests kept by standIn(). Before launch, loggedIn() seeds the host with two areas,
 * Kitchen under Ground floor, with the host's switch placed in Kitchen, and one disabled time
 * automation named Night. It then waits for the 1002 login request. Each test taps a bottom
 * navigation item, takes the fragment now shown and finds its list rows with row(). It then checks
 * the effect on the host record or on saved preferences. tearDown() closes the main screen and
 * stops the app process.
 */
package com.alnonix.lmiotappv4.ui.fragment;

import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.await;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.close;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.freshApp;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.launch;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.shownFragment;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.tap;
import static com.alnonix.lmiotappv4.ui.fragment.HomeFragmentTest.hostRequest;
import static com.alnonix.lmiotappv4.ui.fragment.HomeFragmentTest.hostWithFavourites;
import static com.alnonix.lmiotappv4.ui.fragment.HomeFragmentTest.row;
import static com.alnonix.lmiotappv4.ui.fragment.HostSheetTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.activity.device.DeviceListActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stand_in.host.HostStandIn;

/**
 * The area, automation, voice and personal tabs of the main screen against the gateway and cloud
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Launched by loggedIn() and closed in tearDown().
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        close(main);
        AppProcess.stop();
    }

    /**
     * Returns the host id. All seeding is done before launch, so the areas, the device's area and
     * the automation are already on the host when the app logs in.
     */
    private String loggedIn(String user) throws Exception {
        String hostId = hostWithFavourites(user);
        HostStandIn.Host host = standIn().getHost(hostId);
        host.areas.put("a" + hostId, area("a" + hostId, "Ground floor", "0", ""));
        host.areas.put("b" + hostId, area("b" + hostId, "Kitchen", "1", "a" + hostId));
        // Places the switch sw+hostId in Kitchen, so switching Kitchen off reaches it.
        host.devices.get("sw" + hostId).addProperty("area_two_id", "b" + hostId);
        JsonObject auto = new JsonObject();
        auto.addProperty("link_id", "l" + hostId);
        auto.addProperty("link_name", "Night");
        auto.addProperty("link_type", "time");
        // Status "0" makes the automation start disabled, which the enable test checks first.
        auto.addProperty("status", "0");
        host.autos.put("l" + hostId, auto);
        main = launch();
        await("not logged in to the host", () -> hostRequest(hostId, "1002", null));
        return hostId;
    }

    /**
     * Builds an area record. For an empty parent, parent_id is left out entirely, as for Ground
     * floor at level 0.
     */
    private static JsonObject area(String id, String name, String level, String parent) {
        JsonObject a = new JsonObject();
        a.addProperty("area_id", id);
        a.addProperty("area_name", name);
        a.addProperty("area_level", level);
        if (!parent.isEmpty()) a.addProperty("parent_id", parent);
        return a;
    }

    @Test
    public void areaTabListsAreasAndSwitchesAnAreaOff() throws Exception {
        String hostId = loggedIn(freshApp());
        HostStandIn.Host host = standIn().getHost(hostId);
        tap(main.get().findViewById(R.id.navigation_area));
        AreaFragment areas = (AreaFragment) shownFragment(main.get());
        RecyclerView list = areas.getView().findViewById(R.id.fragment_area_rv);
        await("the areas are not listed", () -> row(list, "Ground floor") != null && row(list, "Kitchen") != null);

        // A long press opens the area's sheet; performLongClick returns true only if the press was
        // handled.
        assertTrue(row(list, "Kitchen").performLongClick());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Kitchen", ((TextView) sheet.findViewById(R.id.bottom_dialog_area_title_tv)).getText().toString());
        tap(sheet.findViewById(R.id.bottom_dialog_area_off_tv));
        // The off command is expected as request 1013 with data 20001, after which the Kitchen
        // switch's onoff reads "off".
        await("the area was not switched", () -> hostRequest(hostId, "1013", "20001"));
        await("the area's devices are not off", () ->
                "off".equals(host.devices.get("sw" + hostId).get("onoff").getAsString()));
    }

    @Test
    public void automationTabListsAndEnablesAnAutomation() throws Exception {
        String hostId = loggedIn(freshApp());
        HostStandIn.Host host = standIn().getHost(hostId);
        tap(main.get().findViewById(R.id.navigation_auto));
        AutoFragment autos = (AutoFragment) shownFragment(main.get());
        RecyclerView list = autos.getView().findViewById(R.id.fragment_auto_rv);
        await("the automation is not listed", () -> row(list, "Night") != null);

        SwitchCompat enable = row(list, "Night").findViewById(R.id.item_rv_auto_enable_sw);
        // Unchecked at first, matching the seeded status "0".
        assertFalse(enable.isChecked());
        tap(enable);
        // The host's status becoming "1" is the proof, and the switch must stay checked.
        await("not enabled on the host", () -> "1".equals(host.autos.get("l" + hostId).get("status").getAsString()));
        assertTrue(enable.isChecked());
    }

    @Test
    public void anAutomationTheHostNoLongerHasFlipsItsSwitchBack() throws Exception {
        String hostId = loggedIn(freshApp());
        HostStandIn.Host host = standIn().getHost(hostId);
        tap(main.get().findViewById(R.id.navigation_auto));
        AutoFragment autos = (AutoFragment) shownFragment(main.get());
        RecyclerView list = autos.getView().findViewById(R.id.fragment_auto_rv);
        await("the automation is not listed", () -> row(list, "Night") != null);
        // Removed after the row is listed, so the app still shows Night while the host no longer
        // has it.
        host.autos.remove("l" + hostId); // removed elsewhere meanwhile

        SwitchCompat enable = row(list, "Night").findViewById(R.id.item_rv_auto_enable_sw);
        tap(enable);
        // The change is still sent as request 1022, and the switch must then return to unchecked.
        await("the switch's change was not sent", () -> hostRequest(hostId, "1022", null));
        await("the switch does not show the host's state again", () -> !enable.isChecked());
    }

    @Test
    public void voiceTabListsTheSpokenCommandAndItsAnswer() throws Exception {
        String hostId = loggedIn(freshApp());
        HostStandIn.Host host = standIn().getHost(hostId);
        // Waits until the switch device is in the local database before the spoken command is
        // given.
        await("devices not synced", () -> com.alnonix.lmiotappv4.db.AppDatabase.getDatabase()
                .getDeviceDao().findDevice(hostId, "sw" + hostId) != null);
        // Sets the recognizer's next result before the voice tab opens. The list must then show
        // both that text and the off answer formatted with "Lamp".
        SpeechRecognizer.setNextSpokenText("关闭Lamp");
        tap(main.get().findViewById(R.id.navigation_voice));
        VoiceFragment voice = (VoiceFragment) shownFragment(main.get());
        RecyclerView list = voice.getView().findViewById(R.id.fragment_voice_rv);
        String answer = voice.getString(R.string.main_voice_off_success, "Lamp");
        await("the command and its answer are not listed", () -> row(list, "关闭Lamp") != null && row(list, answer) != null);
        await("the lamp was not switched", () -> "off".equals(host.devices.get("sw" + hostId).get("onoff").getAsString()));
    }

    @Test
    public void personalTabShowsProfileFeedbackSwitchesAndOpensItems() throws Exception {
        String user = freshApp();
        loggedIn(user);
        tap(main.get().findViewById(R.id.navigation_me));
        PersonalFragment me = (PersonalFragment) shownFragment(main.get());
        View root = me.getView();

        // profile: the device's name, the id masked until the eye is tapped, the phone from the cloud
        assertEquals(Build.MODEL, ((TextView) root.findViewById(R.id.personal_user_info_username_tv)).getText().toString());
        TextView id = root.findViewById(R.id.personal_user_info_id_tv);
        assertEquals("******", id.getText().toString());
        tap(root.findViewById(R.id.personal_user_info_id_visibility));
        assertEquals(user, id.getText().toString());
        // Scans the requests recorded by standIn() for a 3006 whose data id is this user.
        // Exceptions are rethrown unchecked so the check fits in a lambda.
        await("no user info asked", () -> {
            try {
                for (HostStandIn.Request r : standIn().received()) {
                    if (r.cmd.equals("3006") && user.equals(r.data.get("id").getAsString())) return true;
                }
                return false;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertNotNull(textView(root, me.getString(R.string.main_personal_unbind)));

        // feedback switches keep their setting
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Rows are found by plain view ids 3, 4 and 6. Each switch click must save its preference
        // at once, so the checks read PERSONAL_SOUND and PERSONAL_VIBRATE without waiting.
        Switch sound = root.findViewById(3).findViewById(R.id.personal_common_switch);
        assertFalse(sound.isChecked());
        sound.performClick();
        assertTrue(PreferenceUtils.getBoolean("PERSONAL_SOUND", false));
        Switch vibrate = root.findViewById(4).findViewById(R.id.personal_common_switch);
        vibrate.performClick();
        assertTrue(PreferenceUtils.getBoolean("PERSONAL_VIBRATE", false));

        // an item opens its screen
        tap(root.findViewById(6));
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), opened.getComponent().getClassName());
    }
}
