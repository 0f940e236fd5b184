/*
 * Final summary screen. It reads the day-code string and the time from its intent, shows the time
 * unchanged and turns the days into a readable label. The shared menu item is relabelled, and
 * selecting it is consumed here.
 */
package com.alnonix.lmiotappv4.ui.activity.auto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;

public class AutoTimeConfirmActivity extends BaseActivity {

    /**
     * Comma-separated day codes as built by AutoTimeActivity, e.g. "1,2,3".
     */
    private String date;
    private String time;

    /**
     * Extras are stored under the keys "date" and "time", which initData reads back.
     */
    public static void start(@NonNull Context activity,
                             @NonNull String date,
                             @NonNull String time,
                             @NonNull String repeat,
                             @NonNull String devices
                             ) {
        Intent intent = new Intent(activity, AutoTimeConfirmActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("time", time);

        activity.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.auto_common_next, menu);
        MenuItem menuItem = menu.findItem(R.id.main_common_add_action_add);
        // Replaces the title of the shared next item with the text for "done" on this last screen.
        menuItem.setTitle("完成");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Returning true below consumes the selection, so the base class does not receive it.
            case R.id.main_common_add_action_add:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.activity_auto_time_confirm_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        TextView timeTv = findView(R.id.activity_auto_time_confirm_time_tv);
        TextView repeatTv = findView(R.id.activity_auto_time_confirm_repeat_tv);

        Intent intent = getIntent();

        date = intent.getStringExtra("date");
        time = intent.getStringExtra("time");

        timeTv.setText(time);
        showRepeatText(date, repeatTv);
    }

    /**
     * Maps each digit to its weekday name and keeps the commas. The inserted names contain no
     * digits, so later replacements never alter earlier ones. The all-seven test must run before
     * the Monday–Friday test, or a full week would read as workdays. For example, "1,2,3,4,5"
     * gives the workday label, "6,0" the weekend label, and "1,3" stays "周一,周三". "1,2,3,4,5,6"
     * also gives the workday label.
     */
    private void showRepeatText(String days, TextView show) {
        String re = days.replace("1", "周一")
                .replace("2", "周二")
                .replace("3", "周三")
                .replace("4", "周四")
                .replace("5", "周五")
                .replace("6", "周六")
                .replace("0", "周日");
        if (re.contains("周一") && re.contains("周二") && re.contains("周三")
                && re.contains("周四") && re.contains("周五") && re.contains("周六")
                && re.contains("周日")) {
            show.setText("每天");
        } else if (re.contains("周一") && re.contains("周二") && re.contains("周三")
                && re.contains("周四") && re.contains("周五")) {
            show.setText("工作日");
        } else if (re.contains("周六") && re.contains("周日")) {
            show.setText("周末");
        } else {
            show.setText(re);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auto_time_confirm;
    }
}
