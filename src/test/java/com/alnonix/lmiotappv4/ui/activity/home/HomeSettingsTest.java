package com.alnonix.lmiotappv4.ui.activity.home;

import static com.alnonix.lmiotappv4.ui.HostsTestSupport.addHostRow;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.await;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.clickItem;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.home;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.itemView;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.lmiotappv4.ui.HostsTestSupport;
import com.alnonix.lmiotappv4.ui.HostsTestSupport.Home;
import com.alnonix.lmiotappv4.ui.MainScreenTestSupport;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.activity.device.host.HostDetailActivity;
import com.alnonix.lmiotappv4.ui.fragment.HomeFragment;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stand_in.host.HostsStandIn;

/**
 * The home list and the settings of one home: the home page opens the list of stored hosts, a row
 * opens that host's settings, which rename the home and set its background.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {

    @After
    public void tearDown() {
        HostsTestSupport.tearDown();
    }

    private ActivityController<HomeListActivity> openList(Home home) {
        // as the home page's host list sheet opens it
        Activity homePage = Robolectric.buildActivity(Activity.class).setup().get();
        HomeListActivity.start(homePage, home.hostId, "admin", true);
        // The start request is only recorded, so the test builds the list screen itself from the
        // captured intent.
        Intent intent = shadowOf(homePage).getNextStartedActivity();
        return HostsTestSupport.show(HomeListActivity.class, intent);
    }

    private ActivityController<HomeSettingsActivity> openSettings(Home home, ActivityController<HomeListActivity> list) throws Exception {
        RecyclerView rv = list.get().findViewById(R.id.activity_home_list_rv);
        // Two rows are expected: the test's home plus the other host row that each test adds with
        // addHostRow.
        await("host list", () -> rv.getAdapter().getItemCount() == 2);
        // The first row must be the test's home, which the hostId extra check confirms.
        clickItem(rv, 0);
        Intent intent = nextStarted(list.get());
        assertEquals(home.hostId, intent.getStringExtra("hostId"));
        ActivityController<HomeSettingsActivity> settings = HostsTestSupport.show(HomeSettingsActivity.class, intent);
        EditText name = settings.get().findViewById(R.id.activity_home_settings_name_et);
        // The name is filled in asynchronously, so later edits would race the load without this
        // wait.
        await("home name", () -> name.getText().length() > 0);
        return settings;
    }

    @Test
    public void homeListRenamesAHomeAndSetsItsBackground() throws Exception {
        Home home = home("admin");
        addHostRow("other1", "Other host", "user");
        ActivityController<HomeListActivity> list = openList(home);
        ActivityController<HomeSettingsActivity> settings = openSettings(home, list);
        HomeSettingsActivity screen = settings.get();
        assertEquals(home.hostId, ((TextView) screen.findViewById(R.id.activity_home_settings_host_id_tv)).getText().toString());

        // a picture comes back from the gallery
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The gallery result is delivered straight to onActivityResult with request code 0 and the
        // file's Uri as data.
        screen.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) screen.findViewById(R.id.activity_home_settings_name_et)).setText("Sea house");
        shadowOf(screen).clickMenuItem(R.id.home_settings_action_complete);
        await("settings saved", screen::isFinishing);

        // The new home name is stored as the host row's suffix.
        assertEquals("Sea house", AppDatabase.getDatabase().getHostDao().get(home.hostId).getSuffix());
        // The background is stored as a file path under a preference key made of a prefix plus the
        // host id.
        assertEquals(picture.getPath(), PreferenceUtils.getString("HOST_HEADER_BG_FILE_PATH_PREFIX_" + home.hostId, ""));
        // Settings are torn down first, then the still-open list must show the new name in row 0
        // without being reopened.
        settings.pause().stop().destroy();
        RecyclerView rv = list.get().findViewById(R.id.activity_home_list_rv);
        await("list row renamed", () -> {
            TextView row = itemView(rv, 0).findViewById(R.id.item_rv_home_list_name_tv);
            return "Sea house".contentEquals(row.getText());
        });
        list.pause().stop().destroy();
    }

    /**
     * From the program's start: the home page logs in to the last used host; a tap on its title
     * opens the home's settings, which open the host's detail; the new home name comes back to
     * the home page's title.
     */
    @Test
    public void homePageOpensItsSettingsAndTheHostDetail() throws Exception {
        String user = MainScreenTestSupport.freshApp();
        HostsStandIn.on(MainScreenTestSupport.standIn());
        String hostId = SdkTestSupport.newId("h");
        MainScreenTestSupport.standIn().addHost(hostId).name = "Home " + hostId;
        MainScreenTestSupport.standIn().addHostUser(hostId, user, "admin");
        addHostRow(hostId, "Home " + hostId, "admin");
        PreferenceUtils.putString("CURRENT_HOST_ID", hostId);
        ActivityController<MainActivity> main = MainScreenTestSupport.launch();
        try {
            HomeFragment homePage = (HomeFragment) MainScreenTestSupport.shownFragment(main.get());
            // userRole is private, so it is read by reflection; it becoming "admin" is the sign
            // that the home page has logged in to the host.
            Field role = HomeFragment.class.getDeclaredField("userRole");
            role.setAccessible(true);
            await("logged in to the host", () -> {
                try {
                    return "admin".equals(role.get(homePage));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });

            // A tap on the home page's toolbar must start HomeSettingsActivity, which the next
            // assertion checks.
            MainScreenTestSupport.tap(main.get().findViewById(R.id.fragment_home_toolbar));
            Intent intent = nextStarted(main.get());
            assertEquals(HomeSettingsActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<HomeSettingsActivity> settings = HostsTestSupport.show(HomeSettingsActivity.class, intent);
            HostDetailActivity detail = HostsTestSupport.openDetail(settings).get();
            // Text in the firmware field shows that the detail screen has read the host.
            await("the host's firmware read", () -> ((TextView) detail.findViewById(R.id.activity_host_detail_firmware_tv)).getText().length() > 0);

            EditText name = settings.get().findViewById(R.id.activity_home_settings_name_et);
            name.setText("Flat 3");
            shadowOf(settings.get()).clickMenuItem(R.id.home_settings_action_complete);
            await("saved", settings.get()::isFinishing);
            settings.pause().stop().destroy();
            Toolbar toolbar = main.get().findViewById(R.id.fragment_home_toolbar);
            // The saved name must reach the home page's toolbar title while the main screen stays
            // open.
            await("home page renamed", () -> "Flat 3".contentEquals(toolbar.getTitle()));
        } finally {
            // The main screen is closed in finally, so a failed wait does not leave it running for
            // the next test.
            MainScreenTestSupport.close(main);
        }
    }

    @Test
    public void aHomeNameOfMoreThanTenCharactersIsRefused() throws Exception {
        Home home = home("admin");
        addHostRow("other2", "Other host", "user");
        ActivityController<HomeListActivity> list = openList(home);
        HomeSettingsActivity screen = openSettings(home, list).get();
        ((EditText) screen.findViewById(R.id.activity_home_settings_name_et)).setText("Beach house2");
        shadowOf(screen).clickMenuItem(R.id.home_settings_action_complete);
        // Lets the click's handling run before the toast is read.
        idle();
        assertEquals(screen.getString(R.string.home_settings_name_too_long), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The suffix is still null, so nothing was stored.
        assertNull(AppDatabase.getDatabase().getHostDao().get(home.hostId).getSuffix());
    }
}
