/*
 * Checks the launch path under Robolectric. SplashActivity picks the agreement or the main screen
 * from the stored agreement flag. The agreement button stores that flag only when both boxes are
 * ticked, and a stored pattern sends it to the pattern lock instead. Each test starts from cleared
 * preferences and a freshly started AppProcess. The last test plants an old-version database and
 * runs the import service.
 */
package com.alnonix.lmiotappv4.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DbTestSupport;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.service.LoadOldVersionDataService;
import com.alnonix.lmiotappv4.ui.MainScreenTestSupport;
import com.alnonix.lmiotappv4.ui.activity.agreement.UserAgreementActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The program's start: MyApp, then the launcher SplashActivity, the user agreement on first
 * launch, then the main screen or the pattern lock.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Preferences are cleared before start, so the app boots as on a first launch unless a
        // test stores a flag itself.
        AppProcess.clearPreferences();
        AppProcess.start();
    }

    @After
    public void tearDown() {
        // Stops the process that setUp started, so the next test begins fresh.
        AppProcess.stop();
    }

    private static String nextStarted(android.app.Activity activity) {
        // Takes the next activity this one started off the shadow's queue and returns its class
        // name, or null when nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsTheUserAgreement() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(UserAgreementActivity.class.getName(), nextStarted(splash));
        // The splash finishes itself after handing off.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void acceptingTheAgreementStoresItAndOpensTheMainScreen() {
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        ((CheckBox) agreement.findViewById(R.id.activity_user_agreement_user_cb)).setChecked(true);
        ((CheckBox) agreement.findViewById(R.id.activity_user_agreement_privacy_cb)).setChecked(true);

        agreement.findViewById(R.id.activity_user_agreement_agree_btn).performClick();
        // Runs any work posted by the click before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // AGREE_EVERY_THINGS is the flag the splash reads on later launches, as
        // secondLaunchSkipsTheAgreement shows.
        assertTrue(PreferenceUtils.getBoolean("AGREE_EVERY_THINGS", false));
        assertEquals(MainActivity.class.getName(), nextStarted(agreement));
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void acceptingWithAPatternSetOpensThePatternLock() {
        // A stored pattern makes the pattern lock the agreement's next screen instead of the main
        // screen.
        PreferenceUtils.putString("PERSONAL_PATTERN", "0124");
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        ((CheckBox) agreement.findViewById(R.id.activity_user_agreement_user_cb)).setChecked(true);
        ((CheckBox) agreement.findViewById(R.id.activity_user_agreement_privacy_cb)).setChecked(true);

        agreement.findViewById(R.id.activity_user_agreement_agree_btn).performClick();

        assertEquals(PatternLockActivity.class.getName(), nextStarted(agreement));
    }

    @Test
    public void agreeingWithoutBothBoxesStoresNothing() {
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        ((CheckBox) agreement.findViewById(R.id.activity_user_agreement_user_cb)).setChecked(true);

        agreement.findViewById(R.id.activity_user_agreement_agree_btn).performClick();

        // With only the user box ticked, the click shows the disagree toast, stores no flag and
        // starts no screen.
        assertFalse(PreferenceUtils.getBoolean("AGREE_EVERY_THINGS", false));
        assertNull(nextStarted(agreement));
        assertEquals(agreement.getString(R.string.user_agreement_disagree_above), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondLaunchSkipsTheAgreement() {
        // With the flag already stored, the splash goes straight to MainActivity.
        PreferenceUtils.putBoolean("AGREE_EVERY_THINGS", true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void startImportsTheOldVersionsHostsEvenWhenAHomeItemHasTheHostsId() throws Exception {
        DbTestSupport.resetDatabase();
        // The home item's description holds h1, the same id as the old host, to check that this
        // match does not stop the import.
        HomeItem tile = new HomeItem(1, "h0");
        tile.setDescription("h1");
        AppDatabase.getDatabase().getHomeItemDao().insertAll(tile);
        // The old app's database path; its parent directories are created because they may not
        // exist.
        File old = new File("/data/data/com.alnonix.zigbee_four/databases/recluse-db");
        old.getParentFile().mkdirs();
        SQLiteDatabase v = SQLiteDatabase.openOrCreateDatabase(old, null);
        // Builds the two old tables and inserts one host row, leaving its other columns null.
        v.execSQL("CREATE TABLE SAVE_HOST_BEAN (HOST_ID TEXT, HOST_NAME TEXT, USER_TYPE_CODE TEXT, USABLE_FLAG TEXT, ONLINE_FLAG TEXT, HOST_IP TEXT, USER_NUM TEXT, HOME_NAME TEXT)");
        v.execSQL("CREATE TABLE SAVE_TOP_BEAN (HOST_ID TEXT, OBJ_TYPE INTEGER, OBJ_ID TEXT, OBJ_NAME TEXT, OBJ_IMG_CODE TEXT)");
        v.execSQL("INSERT INTO SAVE_HOST_BEAN (HOST_ID, HOST_NAME, HOME_NAME) VALUES ('h1', 'Gateway', 'Home')");
        v.close();
        try {
            // Exactly one start of LoadOldVersionDataService is expected from the app's start.
            assertEquals(1, MainScreenTestSupport.runStartedServices(LoadOldVersionDataService.class));
            MainScreenTestSupport.await("the old host is imported", () -> AppDatabase.getDatabase().getHostDao().get("h1") != null);
            // The old home name becomes the host's suffix.
            assertEquals("Home", AppDatabase.getDatabase().getHostDao().get("h1").getSuffix());
        } finally {
            SQLiteDatabase.deleteDatabase(old);
            // Deletes the planted database, then walks up deleting each empty parent; delete fails
            // at the first directory that is not empty, and that ends the loop.
            File dir = old.getParentFile();
            while (dir != null && dir.delete()) dir = dir.getParentFile();
        }
    }
}
