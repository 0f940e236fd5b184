/*
 * Drives a full app run under Robolectric, from the splash screen through the agreement to the
 * main screen and each of its tabs. follow() saves the current screen and then builds whichever
 * activity that screen asked Robolectric to start, so each hop is one save and one launch. save()
 * draws each screen and numbers it from the shared counter, so every file name depends on the
 * order of the save calls.
 */
package com.alnonix.lmiotappv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.MainScreenTestSupport;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.activity.SplashActivity;
import com.alnonix.lmiotappv4.ui.activity.agreement.UserAgreementActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The start command (see README): runs the app in Robolectric as a phone would, a fresh install
 * started from MyApp and the launcher activity, with the broker, the whole gateway/cloud stand-in
 * (every part joined) and the HTTP settings stand-in on 127.0.0.1. It follows the screens the app
 * opens (accepting the agreement as the user would, then each tab of the main screen) and writes
 * each screen reached into target/run/ as a PNG and as its view tree in text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    private final File out = new File("target/run");
    /**
     * Shared by every save call and prefixed in two digits, so the files sort in the order the
     * screens were visited.
     */
    private int screens;

    @Test
    public void run() throws Exception {
        out.mkdirs();
        MainScreenTestSupport.standIn().whole();
        MainScreenTestSupport.freshApp();
        // The agreement flag is stored as not yet given, and the assertion below then expects the
        // splash screen to have opened the agreement screen.
        PreferenceUtils.putBoolean("AGREE_EVERY_THINGS", false);
        try {
            Activity agreement = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
            assertEquals(UserAgreementActivity.class, agreement.getClass());
            ((CheckBox) agreement.findViewById(R.id.activity_user_agreement_user_cb)).setChecked(true);
            ((CheckBox) agreement.findViewById(R.id.activity_user_agreement_privacy_cb)).setChecked(true);
            agreement.findViewById(R.id.activity_user_agreement_agree_btn).performClick();
            // Agreeing must start another activity, and follow expects it to be MainActivity; the
            // cast fails otherwise.
            MainActivity main = (MainActivity) follow(agreement);
            MainScreenTestSupport.idleUntil(() -> false, 3000);
            for (int tab : new int[]{R.id.navigation_area, R.id.navigation_voice, R.id.navigation_auto,
                    R.id.navigation_me, R.id.navigation_home}) {
                main.findViewById(tab).performClick();
                // Runs the work posted by the tab click before the screen is drawn.
                shadowOf(Looper.getMainLooper()).idle();
                // The splash and agreement screens take 01 and 02, so these come out as
                // 03-MainActivity-navigation_area through 07-MainActivity-navigation_home.
                save(main, main.getResources().getResourceEntryName(tab));
            }
        } finally {
            // Ends the AppProcess helper process, if one is running, even when an assertion has
            // failed.
            AppProcess.stop();
        }
    }

    /** Saves the screen, then starts the activity it opened and returns that one. */
    private Activity follow(Activity from) throws IOException {
        save(from, "");
        // Robolectric only records start requests, so this takes the oldest recorded one and the
        // activity is built here from it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        Class<? extends Activity> type;
        try {
            // asSubclass throws ClassCastException when the named class is not an Activity.
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Passing the intent keeps its extras, and setup takes the activity through create, start
        // and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void save(Activity activity, String suffix) throws IOException {
        String name = String.format("%02d-%s%s", ++screens, activity.getClass().getSimpleName(),
                suffix.isEmpty() ? "" : "-" + suffix);
        View root = activity.getWindow().getDecorView();
        // A fixed portrait frame measured EXACTLY, so every PNG has the same size; measure and
        // layout must come before draw.
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter text = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
            tree(root, "", text);
        }
    }

    private static void tree(View view, String indent, PrintWriter text) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views with no id (NO_ID is -1) get no #name.
        String id = view.getId() > 0 ? " #" + safeName(view) : "";
        String words = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        text.println(indent + view.getClass().getSimpleName() + id + words);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) tree(group.getChildAt(i), indent + "  ", text);
        }
    }

    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
