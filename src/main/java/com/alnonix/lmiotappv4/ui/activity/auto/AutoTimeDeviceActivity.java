/*
 * Middle step: shows the time and repeat days chosen in AutoTimeActivity and offers a device list
 * and a scene list, each opened in a dialog from its title. The menu action then moves on to
 * AutoTimeConfirmActivity. Both dialogs are built on first tap from a freshly inflated layout
 * holding a vertical RecyclerView, then cached in fields and reused. The date and time arrive as
 * intent extras in initData and are forwarded unchanged.
 */
package com.alnonix.lmiotappv4.ui.activity.auto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;

public class AutoTimeDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Comma-separated day codes and the "HH:mm" time from the intent. initData sets them and
     * goConfirm reads them.
     */
    private String date;
    private String time;

    /**
     * Each dialog is created on first request and kept for the activity's life, so later taps
     * reuse the same dialog and list.
     */
    private MaterialDialog deviceDialog;
    private MaterialDialog sceneDialog;

    /**
     * Extras go under the keys "date" and "time", the ones initData reads back.
     */
    public static void start(@NonNull Context activity,
                             @NonNull String date,
                             @NonNull String time
                             ) {
        Intent intent = new Intent(activity, AutoTimeDeviceActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("time", time);

        activity.startActivity(intent);
    }

    /**
     * Each call inflates a new copy of the dialog layout with no parent, hence the lint
     * suppression, so the device and scene dialogs never share views. The list gets a linear
     * layout, default animations, vertical dividers and a fixed size, but no adapter.
     */
    @SuppressLint("InflateParams")
    private FrameLayout subscribeDeviceStates() {
        FrameLayout rootView = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.dialog_auto_devices_scenes, null);
        RecyclerView recyclerView = rootView.findViewById(R.id.dialog_auto_devices_scenes_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);

        return rootView;
    }

    /**
     * Forwards the received date and time and passes empty strings for the last two arguments.
     */
    private void goConfirm() {
        AutoTimeConfirmActivity.start(this,
                date,
                time,
                "",
                "");
    }

    /**
     * Builds the dialog once, adding the list with customView's second argument false so it is not
     * wrapped in a scroll view. It shows the dialog only when it is not already on screen, so a
     * double tap does not show it twice.
     */
    private void showDeviceDialog() {
        if (null == deviceDialog) {
            FrameLayout rootView = subscribeDeviceStates();
            RecyclerView recyclerView = rootView.findViewById(R.id.dialog_auto_devices_scenes_rv);

            // With no adapter set, the dialog opens with an empty list.
            recyclerView.setAdapter(null);

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title("选择需要执行的设备");
            builder.customView(rootView, false);
            builder.negativeText(R.string.cancel);
            this.deviceDialog = builder.build();
        }
        if (!deviceDialog.isShowing()) {
            deviceDialog.show();
        }
    }

    /**
     * Same pattern as showDeviceDialog, with its own cached dialog and list and a title for
     * choosing scenes.
     */
    private void showSceneDialog() {
        if (null == sceneDialog) {
            FrameLayout rootView = subscribeDeviceStates();
            RecyclerView recyclerView = rootView.findViewById(R.id.dialog_auto_devices_scenes_rv);

            recyclerView.setAdapter(null);

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title("选择需要执行的情景");
            builder.customView(rootView, false);
            builder.negativeText(R.string.cancel);
            this.sceneDialog = builder.build();
        }
        if (!sceneDialog.isShowing()) {
            sceneDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the two titles open the dialogs; initData registers both titles with this
            // listener.
            case R.id.activity_auto_device_device_title: {
                showDeviceDialog();
                break;
            }
            case R.id.activity_auto_device_scene_title: {
                showSceneDialog();
                break;
            }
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
            case R.id.main_common_add_action_add:
                goConfirm();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.activity_auto_time_device_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        TextView timeTv = findView(R.id.activity_auto_time_device_time_tv);
        TextView repeatTv = findView(R.id.activity_auto_time_device_repeat_tv);
        LinearLayout linearLayout1 = findView(R.id.activity_auto_device_scene_ll);
        LinearLayout linearLayout2 = findView(R.id.activity_auto_device_device_ll);

        findView(R.id.activity_auto_device_scene_title).setOnClickListener(this);
        findView(R.id.activity_auto_device_device_title).setOnClickListener(this);

        // Read after the views are found, because showRepeatText writes straight into repeatTv.
        Intent intent = getIntent();
        date = intent.getStringExtra("date");
        time = intent.getStringExtra("time");
        timeTv.setText(time);
        showRepeatText(date, repeatTv);
    }

    /**
     * Same mapping as in AutoTimeConfirmActivity: digits become weekday names, then the full week,
     * Monday to Friday, and Saturday plus Sunday are tested in that order. For example, "0,6"
     * gives the weekend label, and "2,4" shows "周二,周四".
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
        return R.layout.activity_auto_time_device;
    }
}
