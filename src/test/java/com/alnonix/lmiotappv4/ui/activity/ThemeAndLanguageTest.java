/*
 * Drives the more-settings screen through SettingsTestSupport. Each test starts the app, opens
 * more-settings and picks a row, then checks what the choice leaves behind: the stored theme or
 * language, the recoloured views or the application locale, and the main screen logging in to its
 * host again. The field t holds the started support for the running test, and tearDown closes it
 * afterwards, so a test must assign t before any step that can fail.
 */
package com.alnonix.lmiotappv4.ui.activity;

import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.itemView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.bean.rx_msg.ThemeChange;
import com.alnonix.lmiotappv4.ui.SettingsTestSupport;
import com.alnonix.lmiotappv4.ui.activity.settings.MoreSettingsActivity;
import com.alnonix.lmiotappv4.util.LanguageUtils;
import com.alnonix.lmiotappv4.util.ThemeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.Disposable;

/** The theme and the language, chosen in the more-settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ThemeAndLanguageTest {

    private SettingsTestSupport t;

    @After
    public void tearDown() {
        // Null when a test failed before start returned, so there is nothing to close.
        if (t != null) t.close();
    }

    @Test
    public void themeChosen() throws Exception {
        t = SettingsTestSupport.start();
        MoreSettingsActivity more = t.openFromPersonal(14);
        // Row 3 of the list starts the theme screen, which nextStarted picks up from the intents
        // that more has started.
        itemView(more.findViewById(R.id.activity_settings_more_rv), 3).performClick();
        ThemeSettingActivity screen = t.open(SettingsTestSupport.nextStarted(more));
        List<ThemeChange> changes = new ArrayList<>();
        // Subscribed before the click so events published during the choice are caught; disposed
        // after idle so later ones stay out of the list.
        Disposable d = RxBus.getInstance().toObservable(ThemeChange.class).subscribe(changes::add);

        // Read before the choice, so awaitHostLogin is handed the session that existed before the
        // main screen was rebuilt.
        String session = com.alnonix.alnonix_mqtt_sdk.MqttManager.getInstance().getHostSessionId(t.server);
        screen.findViewById(R.id.activity_theme_setting_color_1).performClick();
        idle();
        d.dispose();
        // the main screen is made again in the new theme (and logs in to its host again)
        t.awaitHostLogin(session);
        // kept for every screen from now on, the screen recoloured at once, the others told
        assertEquals(R.style.AppThemeRed, ThemeUtils.getTheme(screen));
        int red = ContextCompat.getColor(screen, R.color.colorThemeRed);
        assertEquals(red, ((ColorDrawable) ((Toolbar) screen.findViewById(R.id.activity_theme_setting_toolbar)).getBackground()).getColor());
        assertEquals(red, ((ColorDrawable) screen.findViewById(R.id.activity_theme_setting_show).getBackground()).getColor());
        // Only the first event is checked, and it must carry flag 0.
        assertTrue(changes.size() >= 1 && changes.get(0).flag == 0);

        // a screen opened now wears the theme
        ThemeSettingActivity next = t.open(new android.content.Intent(more, ThemeSettingActivity.class));
        TypedValue primary = new TypedValue();
        // With resolveRefs true, resourceId names the colour that colorPrimary points at in the
        // new screen's theme.
        next.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(red, ContextCompat.getColor(next, primary.resourceId));
    }

    @Test
    public void languageChosen() throws Exception {
        t = SettingsTestSupport.start();
        MoreSettingsActivity more = t.openFromPersonal(14);
        itemView(more.findViewById(R.id.activity_settings_more_rv), 4).performClick();
        idle();
        // Simplified Chinese, Traditional Chinese, English
        String session = com.alnonix.alnonix_mqtt_sdk.MqttManager.getInstance().getHostSessionId(t.server);
        // Row 2 of the language dialog is English, matching the order above.
        itemView(dialog().getRecyclerView(), 2).performClick();
        idle();
        // the main screen is made again in the new language (and logs in to its host again)
        t.awaitHostLogin(session);
        assertEquals(2, LanguageUtils.getLanguage(more));
        // The application's resources are checked as well as the stored choice, so the new locale
        // applies beyond the one activity.
        assertEquals(Locale.ENGLISH, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        assertEquals(Locale.ENGLISH, LanguageUtils.getLocale(more));
    }
}
