/*
 * Shows the four report flags and one switch per device of the current host, and edits the list of
 * excluded device ids in place. Initial values come from the launch intent built by createIntent.
 * Flag switches copy their state into resultIntent through onCheckedChanged. Device switches and
 * the disable-all button change selectedIds, and the device rows are built only after a database
 * query finishes. Nothing goes back to the caller until the complete action adds the id list and
 * sets RESULT_OK.
 */
package com.alnonix.lmiotappv4.ui.activity.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits four report switches and a list of device ids that are excluded from reporting. The
 * result is returned to the caller only when the complete action is tapped.
 */
public class DeviceReportSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the four flags as they change, and FLAG_ID only once complete is tapped.
     */
    private Intent resultIntent = new Intent(); // 返回数据
    /**
     * Mutated by device switch clicks and by disable-all, then returned as is. A switch row is
     * shown unchecked when its id is in this list.
     */
    private ArrayList<String> selectedIds; // 选中的ID，属于不显示
    private LinearLayout layoutContainer; // 容器
    /**
     * Stays null until the database query finishes, so disable-all checks it first.
     */
    private List<DeviceDetail> deviceList; // 所有设备
    /**
     * Filled on the UI pass together with the rows, so disable-all can uncheck every visible
     * device switch.
     */
    private List<Switch> switchList = new ArrayList<>(); // 忽略开关列表

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_report_settings;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar(findView(R.id.activity_device_report_settings_toolbar));
        enableHomeAsUp();

        Switch f1 = findView(R.id.activity_device_report_settings_1);
        Switch f2 = findView(R.id.activity_device_report_settings_2);
        Switch f3 = findView(R.id.activity_device_report_settings_3);
        Switch f4 = findView(R.id.activity_device_report_settings_4);

        // Listeners are attached before the initial setChecked calls so that incoming values are
        // copied into resultIntent. A callback fires only when the state actually changes, so each
        // flag is also copied once after the initial setChecked calls.
        f1.setOnCheckedChangeListener(this);
        f2.setOnCheckedChangeListener(this);
        f3.setOnCheckedChangeListener(this);
        f4.setOnCheckedChangeListener(this);

        Intent intent = getIntent();
        // A missing extra defaults to true, so every report type starts enabled.
        f1.setChecked(intent.getBooleanExtra(FLAG_DEVICE, true));
        f2.setChecked(intent.getBooleanExtra(FLAG_SENSOR, true));
        f3.setChecked(intent.getBooleanExtra(FLAG_ADD, true));
        f4.setChecked(intent.getBooleanExtra(FLAG_REMOVE, true));
        // For example, if a switch already starts checked and the extra is true, setChecked fires
        // no callback, and this call writes true into resultIntent.
        onCheckedChanged(f1, f1.isChecked());
        onCheckedChanged(f2, f2.isChecked());
        onCheckedChanged(f3, f3.isChecked());
        onCheckedChanged(f4, f4.isChecked());

        // Returns null when the extra is absent or createIntent was given null, and the empty list
        // keeps later contains/add/remove calls from failing.
        selectedIds = intent.getStringArrayListExtra(FLAG_ID);
        if (selectedIds == null)
            selectedIds = new ArrayList<>();

        layoutContainer = findView(R.id.activity_device_report_settings_ll);
        // Loads the host's devices inside runDbWithLifecycle, then builds the rows inside
        // runUiWithLifecycle, both bound to this activity.
        RxUtils.runDbWithLifecycle(this, new Action() {
            @Override
            public void run() {
                deviceList = AppDatabase.getDatabase().getDeviceDao().findByHostId(getHostId());
                RxUtils.runUiWithLifecycle(DeviceReportSettingsActivity.this, new Action() {
                    @Override
                    public void run() {
                        // The excluded list is keyed by device id. A switch is checked when the
                        // device is not in the list.
                        for (DeviceDetail device : deviceList) {
                            final String deviceId = device.getDeviceId();
                            View view = getLayoutInflater().inflate(R.layout.item_rv_device_report_settings, null);
                            TextView textView = view.findViewById(R.id.item_rv_device_report_settings_tv);
                            // Shows the name on the first line and the id on the second.
                            textView.setText(String.format("%s\n%s", device.getDeviceName(), deviceId));
                            Switch signSwitch = view.findViewById(R.id.item_rv_device_report_settings_sw);
                            signSwitch.setChecked(!selectedIds.contains(deviceId));
                            // A click listener is used rather than a checked-change listener, so
                            // setChecked calls made in code (the initial state and disable-all)
                            // never touch selectedIds. Only user taps do. By the time onClick runs
                            // the switch has already toggled, so isChecked is the new state.
                            signSwitch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Switch signSwitch = (Switch) v;
                                    if (signSwitch.isChecked()) {
                                        // Removes one occurrence of the id, which puts the device
                                        // back into reporting.
                                        selectedIds.remove(deviceId);
                                    } else {
                                        selectedIds.add(deviceId);
                                    }
                                }
                            });
                            switchList.add(signSwitch);
                            layoutContainer.addView(view);
                        }
                    }
                });
            }
        });

        // 注册全部禁用
        findView(R.id.activity_device_report_settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the query has finished, deviceList is null and the button does nothing.
                if (deviceList != null) {
                    for (DeviceDetail device : deviceList) {
                        String id = device.getDeviceId();
                        // The contains check stops ids from repeating when disable-all is
                        // pressed more than once.
                        if (!selectedIds.contains(id)) {
                            selectedIds.add(id);
                        }
                    }

                    // setChecked does not call the click listeners, so selectedIds is not changed
                    // a second time here.
                    for (Switch signSwitch : switchList) {
                        signSwitch.setChecked(false);
                    }
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the four flag switches have this listener, so every other id falls through without
        // effect.
        switch (buttonView.getId()) {
            case R.id.activity_device_report_settings_1: {
                resultIntent.putExtra(FLAG_DEVICE, isChecked);
            }
            break;

            case R.id.activity_device_report_settings_2: {
                resultIntent.putExtra(FLAG_SENSOR, isChecked);
            }
            break;

            case R.id.activity_device_report_settings_3: {
                resultIntent.putExtra(FLAG_ADD, isChecked);
            }
            break;

            case R.id.activity_device_report_settings_4: {
                resultIntent.putExtra(FLAG_REMOVE, isChecked);
            }
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only this path sets a result. Leaving by any other route returns without the edited
        // flags or ids.
        if (item.getItemId() == R.id.home_settings_action_complete) {
            resultIntent.putStringArrayListExtra(FLAG_ID, selectedIds);
            setResult(RESULT_OK, resultIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The same keys are read from the launch intent and written into the result intent.
     */
    private static final String FLAG_DEVICE = "EXTRA_F_DEVICE";
    private static final String FLAG_SENSOR = "EXTRA_F_SENSOR";
    private static final String FLAG_ADD = "EXTRA_F_ADD";
    private static final String FLAG_REMOVE = "EXTRA_F_REMOVE";
    private static final String FLAG_ID = "EXTRA_F_ID";

    /**
     * @param isDeviceReport 是否开启设备状态上报
     * @param isSensorReport 是否开启常规传感器上报
     * @param isDeviceAdd    是否开启设备添加上报
     * @param isDeviceRemove 是否开启设备移除上报
     * @param selectedIds    屏蔽设备ID列表
     */
    public static Intent createIntent(
            @NonNull Context context,
            boolean isDeviceReport,
            boolean isSensorReport,
            boolean isDeviceAdd,
            boolean isDeviceRemove,
            @Nullable ArrayList<String> selectedIds
    ) {
        // A null selectedIds is stored as a null extra, and initData turns it into an empty list.
        Intent intent = new Intent(context, DeviceReportSettingsActivity.class);
        intent.putExtra(FLAG_DEVICE, isDeviceReport);
        intent.putExtra(FLAG_SENSOR, isSensorReport);
        intent.putExtra(FLAG_ADD, isDeviceAdd);
        intent.putExtra(FLAG_REMOVE, isDeviceRemove);
        intent.putStringArrayListExtra(FLAG_ID, selectedIds);
        return intent;
    }
}
