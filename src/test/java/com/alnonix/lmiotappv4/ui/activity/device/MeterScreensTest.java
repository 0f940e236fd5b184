package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.lmiotappv4.ui.activity.device.DeviceScreenTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.activity.device.electric_box.ElectricBoxBranchActivity;
import com.alnonix.lmiotappv4.ui.activity.device.meter.ElectricMeterActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Meters: an electricity meter shows its reading and the daily use from the gateway's records; an
 * electric box's branch switched on shows on when its screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = DeviceScreenTestSupport.OWN_SANDBOX)
public class MeterScreensTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    /**
     * Opens a meter reading energy, after the gateway logged the readings (in hundredths of a kWh)
     * one a day from 2026-12-10.
     */
    private ElectricMeterActivity openMeter(String energy, String... readings) throws Exception {
        // 0501/0001 is the ammeter type in the rule's type configuration, so the key joining type
        // and zone is 05010001.
        JsonObject meter = t.addDevice("em1", "0501", "0001", "Meter");
        meter.addProperty("energy", energy);
        meter.addProperty("current", "1.5");
        meter.addProperty("voltage", "220");
        for (int day = 0; day < readings.length; day++) {
            // The day index becomes the last digit of the date, so the readings fall on
            // consecutive days for up to ten of them.
            SdkTestSupport.standIn().extras.addRecord(t.hostId, "em1", "energy", "2026-12-1" + day + " 23:00:00", readings[day]);
        }
        t.sync();

        ElectricMeterActivity screen = t.open("em1", "05010001");
        TextView used = screen.findViewById(R.id.activity_device_meter_used_tv);
        // The reading text must equal the energy property as given, so each test passes energy in
        // the form the screen prints it.
        await("the reading is shown", () -> used.getText().toString().equals(energy));
        return screen;
    }

    @Test
    public void electricMeterShowsItsReadingAndRecordedUse() throws Exception {
        ElectricMeterActivity screen = openMeter("13.3", "1200", "1250", "1330");
        LineChart chart = screen.findViewById(R.id.activity_device_meter_chart);
        assertEquals("1.5", ((TextView) screen.findViewById(R.id.activity_device_meter_left_tv)).getText().toString());
        // Voltage 220 comes back as 220.0, while current 1.5 prints unchanged.
        assertEquals("220.0", ((TextView) screen.findViewById(R.id.activity_device_meter_right_tv)).getText().toString());

        // Three days of readings give the use of the two later days.
        await("the recorded use is charted", () -> chart.getData() != null);
        // Readings 1200, 1250 and 1330 hundredths give differences of 50 and 80, that is 0.5 and
        // 0.8 kWh. The first day only sets the baseline, so there are two entries.
        List<Entry> days = chart.getData().getDataSets().get(0).getEntries();
        assertEquals(2, days.size());
        assertEquals(0.5f, days.get(0).getY(), 0.001f);
        assertEquals(0.8f, days.get(1).getY(), 0.001f);

        screen.findViewById(R.id.activity_device_meter_more_tv).performClick();
        // The more button starts the statistics screen. t.start builds it from that intent, so the
        // rule also closes it after the test.
        Activity statistics = t.start(shadowOf(screen).getNextStartedActivity());
        TextView average = statistics.findViewById(R.id.activity_device_meter_statistics_show_tv);
        // The average is (0.5 + 0.8) / 2 = 0.65, and the total is the energy property followed by
        // the unit string.
        await("the statistics show the daily average", () -> average.getText().toString().endsWith("0.65"));
        assertEquals("13.3" + statistics.getString(R.string.device_electric_meter_energy_unit),
                ((TextView) statistics.findViewById(R.id.activity_device_meter_statistics_total_tv)).getText().toString());
    }

    @Test
    public void statisticsOfASingleDayShowAZeroAverage() throws Exception {
        ElectricMeterActivity screen = openMeter("12.0", "1200");
        screen.findViewById(R.id.activity_device_meter_more_tv).performClick();
        Activity statistics = t.start(shadowOf(screen).getNextStartedActivity());
        TextView average = statistics.findViewById(R.id.activity_device_meter_statistics_show_tv);
        // one day is only the baseline, so there is no use to average
        await("the daily average is zero", () -> average.getText().toString().endsWith("0.00"));
    }

    private static boolean shows(View control, int background) {
        // Compares the resource the background drawable was created from, using Robolectric's
        // shadow. A missing background counts as no match.
        return control.getBackground() != null && shadowOf(control.getBackground()).getCreatedFromResId() == background;
    }

    @Test
    public void electricBoxBranchSwitchedOnShowsOnWhenReopened() throws Exception {
        // 417/0001 gives the key 4170001, the electric box branch type in the rule's
        // configuration.
        t.addDevice("eb1", "417", "0001", "Branch 1");
        t.sync();
        int on = R.drawable.selector_device_electric_box_branch_control_on_bg;

        View control = t.<ElectricBoxBranchActivity>open("eb1", "4170001").findViewById(R.id.activity_device_electric_box_branch_control_btn);
        await("the branch's state is read", () -> shows(control, R.drawable.selector_device_electric_box_branch_control_off_bg));
        // The tap must switch the background from the off selector to the on one.
        control.performClick();
        await("the branch is not switched on", () -> shows(control, on));

        // A second screen opened for the same device must show on from the start.
        View again = t.<ElectricBoxBranchActivity>open("eb1", "4170001").findViewById(R.id.activity_device_electric_box_branch_control_btn);
        await("the branch does not read back on", () -> shows(again, on));
    }
}
