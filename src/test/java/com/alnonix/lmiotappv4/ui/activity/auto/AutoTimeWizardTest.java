/*
 * Drives the three timer-wizard screens in one Robolectric test. It builds the time screen and
 * presses the add menu item twice to check that a missing time, then a missing day, each give a
 * toast and start nothing. It then ticks days and follows each started intent with open(...) into
 * the device screen and the summary screen. Each later screen is checked against the extras and
 * text that the earlier one passed on.
 */
package com.alnonix.lmiotappv4.ui.activity.auto;

import static com.alnonix.lmiotappv4.ui.AreasTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.open;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.AreasTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The timer wizard: a time and the days to repeat (AutoTimeActivity), what to run then
 * (AutoTimeDeviceActivity), and the summary (AutoTimeConfirmActivity). It goes on only with both
 * a time and at least one day.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTimeWizardTest {

    @Rule
    public final AreasTestSupport s = new AreasTestSupport();

    @Test
    public void theTimerWizardTakesATimeAndWorkdaysToTheSummary() throws Exception {
        AutoTimeActivity time = Robolectric.buildActivity(AutoTimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AutoTimeActivity.class)).setup().get();

        // without a time, then without a day, the wizard stays
        shadowOf(time).clickMenuItem(R.id.main_common_add_action_add);
        // The first add press comes before any time row is chosen, so the empty-time toast is
        // expected.
        assertEquals(time.getString(R.string.auto_empty_time), toast());
        // Tapping the first time row selects it, so its check mark shows while the second row's
        // stays hidden; this is what gives the wizard its time.
        time.findViewById(R.id.activity_auto_time_layout_1).performClick();
        assertEquals(View.VISIBLE, time.findViewById(R.id.activity_auto_time_check_1).getVisibility());
        assertEquals(View.INVISIBLE, time.findViewById(R.id.activity_auto_time_check_2).getVisibility());
        // With a time but no day ticked, the same press now fails on the repeat check.
        shadowOf(time).clickMenuItem(R.id.main_common_add_action_add);
        assertEquals(time.getString(R.string.auto_empty_repeat), toast());
        // Neither failed press may start a screen; a pending intent here would mean one of the
        // checks let the wizard through.
        assertNull(shadowOf(time).getNextStartedActivity());

        // 06:00 on Monday to Friday (Sunday ticked and unticked again)
        for (int id : new int[]{R.id.activity_auto_repeat_cb_1, R.id.activity_auto_repeat_cb_2, R.id.activity_auto_repeat_cb_3,
                R.id.activity_auto_repeat_cb_4, R.id.activity_auto_repeat_cb_5, R.id.activity_auto_repeat_cb_7, R.id.activity_auto_repeat_cb_7}) {
            ((CheckBox) time.findViewById(id)).toggle();
        }
        // The array toggles cb_1 to cb_5 once and cb_7 twice. Each toggle flips its box, so cb_7
        // ends unticked and only five days remain, which is why the date extra must hold exactly 1
        // to 5.
        shadowOf(time).clickMenuItem(R.id.main_common_add_action_add);
        AutoTimeDeviceActivity devices = open(time, AutoTimeDeviceActivity.class).get();
        // The date extra is a comma-joined list, and comparing it as a set keeps the check
        // independent of the order the days were joined in.
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "4", "5")),
                new HashSet<>(Arrays.asList(devices.getIntent().getStringExtra("date").split(","))));
        // The time row tapped earlier comes through as 06:00, although the test never types a
        // time.
        assertEquals("06:00", ((TextView) devices.findViewById(R.id.activity_auto_time_device_time_tv)).getText().toString());
        // The five weekdays are shown as one collective repeat label rather than as a list of
        // days.
        assertEquals("工作日", ((TextView) devices.findViewById(R.id.activity_auto_time_device_repeat_tv)).getText().toString());

        // what to run: the scene picker opens
        devices.findViewById(R.id.activity_auto_device_scene_title).performClick();
        // Only the picker's title is checked, and it is dismissed without a choice, so the wizard
        // goes on to the summary with no scene picked.
        assertEquals("选择需要执行的情景", dialog().getTitleView().getText().toString());
        dialog().dismiss();

        // The summary must repeat the same time and repeat label that the device screen showed.
        shadowOf(devices).clickMenuItem(R.id.main_common_add_action_add);
        AutoTimeConfirmActivity confirm = open(devices, AutoTimeConfirmActivity.class).get();
        assertEquals("06:00", ((TextView) confirm.findViewById(R.id.activity_auto_time_confirm_time_tv)).getText().toString());
        assertEquals("工作日", ((TextView) confirm.findViewById(R.id.activity_auto_time_confirm_repeat_tv)).getText().toString());
    }
}
