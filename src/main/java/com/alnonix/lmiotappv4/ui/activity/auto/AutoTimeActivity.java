/*
 * Lets the user pick a trigger time and the weekdays it repeats on, then passes both to
 * AutoTimeDeviceActivity. Two preset rows set 06:00 or 18:00, and a third opens a 24-hour time
 * picker. All three write the shared selectedTime and move the single check mark through
 * updateChecks. Seven checkboxes add or remove day codes in selectedRepeats as they are toggled.
 * The menu action validates both choices, joins the day codes with commas and starts the next
 * screen with the day string and the time.
 */
package com.alnonix.lmiotappv4.ui.activity.auto;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class AutoTimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Check marks for the three time rows; updateChecks keeps at most one of them visible.
     */
    private ImageView check1;
    private ImageView check2;
    private ImageView check3;

    /**
     * Time as zero-padded "HH:mm". It stays null until a preset row is tapped or a time is
     * confirmed in the picker.
     */
    private String selectedTime;
    /**
     * Day codes of the checked repeat boxes: "1" to "6", and "0" for the seventh box. Being a set,
     * it never holds a code twice, and its iteration order is not fixed.
     */
    private Set<String> selectedRepeats = new HashSet<>();

    private TextView timeText;

    /**
     * Shows the mark whose index equals selection (0, 1 or 2) and hides the others. INVISIBLE
     * rather than GONE keeps each row's space.
     */
    private void updateChecks(int selection) {
        check1.setVisibility(selection == 0 ? View.VISIBLE : View.INVISIBLE);
        check2.setVisibility(selection == 1 ? View.VISIBLE : View.INVISIBLE);
        check3.setVisibility(selection == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Stops with a toast when no time or no day is chosen, checking the time first. Otherwise it
     * builds e.g. "1,3,5," and cuts the trailing comma. The non-empty check keeps the builder at
     * least two characters long, so the cut never fails. Codes follow the set's order, not the
     * order in which they were checked.
     */
    private void subscribeDeviceStates() {
        if (TextUtils.isEmpty(selectedTime)) {
            showToast(R.string.auto_empty_time);
            return;
        }
        if (selectedRepeats.isEmpty()) {
            showToast(R.string.auto_empty_repeat);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String t : selectedRepeats) {
            sb.append(t);
            sb.append(",");
        }
        AutoTimeDeviceActivity.start(this,
                sb.substring(0, sb.length() - 1),
                selectedTime);
    }

    private void showTimePicker() {
        // The picker opens at the current hour and minute in 24-hour mode (last argument true).
        Calendar c = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Pads single digits: hour 7 and minute 5 give "07:05".
                String hh = String.valueOf(hourOfDay);
                if (hh.length() == 1) {
                    hh = "0" + hh;
                }
                String mm = String.valueOf(minute);
                if (mm.length() == 1) {
                    mm = "0" + mm;
                }
                selectedTime = hh + ":" + mm;
                timeText.setText(selectedTime);
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_auto_time_layout_1:
                selectedTime = "06:00";
                updateChecks(0);
                break;
            case R.id.activity_auto_time_layout_2:
                selectedTime = "18:00";
                updateChecks(1);
                break;
            // The mark moves at once, but selectedTime keeps its earlier value, or null, until a
            // time is set. Dismissing the picker leaves the third row marked with that value.
            case R.id.activity_auto_time_layout_3:
                showTimePicker();
                updateChecks(2);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.auto_common_next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The next item of the shared menu runs validation before moving on.
            case R.id.main_common_add_action_add:
                subscribeDeviceStates();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.activity_auto_time_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        check1 = findView(R.id.activity_auto_time_check_1);
        check2 = findView(R.id.activity_auto_time_check_2);
        check3 = findView(R.id.activity_auto_time_check_3);

        timeText = findView(R.id.activity_auto_time_show_3);

        findView(R.id.activity_auto_time_layout_1).setOnClickListener(this);
        findView(R.id.activity_auto_time_layout_2).setOnClickListener(this);
        findView(R.id.activity_auto_time_layout_3).setOnClickListener(this);

        // Boxes 1 to 6 map to codes "1" to "6" and the seventh box to "0". This is the coding that
        // showRepeatText in the later screens turns back into day names.
        bindRepeatBox(R.id.activity_auto_repeat_cb_1, "1");
        bindRepeatBox(R.id.activity_auto_repeat_cb_2, "2");
        bindRepeatBox(R.id.activity_auto_repeat_cb_3, "3");
        bindRepeatBox(R.id.activity_auto_repeat_cb_4, "4");
        bindRepeatBox(R.id.activity_auto_repeat_cb_5, "5");
        bindRepeatBox(R.id.activity_auto_repeat_cb_6, "6");
        bindRepeatBox(R.id.activity_auto_repeat_cb_7, "0");
    }

    /**
     * Only attaches a listener, so the set is filled only by toggles made after binding, not by
     * the state the layout starts the box in.
     */
    private void bindRepeatBox(int id, final String value) {
        CheckBox cb = findView(id);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedRepeats.add(value);
                } else {
                    selectedRepeats.remove(value);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auto_time;
    }
}
