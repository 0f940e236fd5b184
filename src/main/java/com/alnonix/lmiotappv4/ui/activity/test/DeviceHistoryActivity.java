/*
 * Shows the operation records of every device and automation on the current host in a list, with a
 * dialog to hide records by id. Device ids and names come from the local database, and automation
 * ids and names come from an MQTT call. Each id is fed to a delayed record query whose results are
 * appended to the adapter. The same ids go into settingItems, which the filter dialog turns into
 * switches that edit hiddenIds. Confirming the dialog rebuilds the list from the records field
 * minus the hidden ids.
 */
package com.alnonix.lmiotappv4.ui.activity.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.AutoApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceHistoryActivity extends BaseActivity {

    /**
     * Full, unfiltered record set used as the source for filtering. It stays empty until the first
     * filter confirmation copies the adapter's data in, so the shown list can be narrowed and
     * widened again without losing records.
     */
    private List<DeviceRecord.Recv.Record> records = new ArrayList<>();
    /**
     * Each entry is "id:name", with "NULL" for a blank name; id " ab12 " with an empty name gives
     * "ab12:NULL". The dialog and the hide-all action split on ':' to get the id back.
     */
    private List<String> settingItems = new ArrayList<>();
    /**
     * Ids whose records are left out when the dialog is confirmed. The dialog switches edit it,
     * and the hide-all button fills it with every setting id.
     */
    private List<String> hiddenIds = new ArrayList<>();
    /**
     * Every switch the filter dialog creates is kept here so the hide-all button can uncheck them
     * at once.
     */
    private List<Switch> switches = new ArrayList<>();
    private BaseQuickAdapter<DeviceRecord.Recv.Record, BaseViewHolder> adapter;
    private RecyclerView recyclerView;

    private AutoApi autoApi;
    private DeviceBaseApi deviceApi;
    /**
     * Set in onDestroy and checked by loadDeviceRecord and loadAutoList, because their calls are
     * posted with a 300 ms delay and may run after the activity is gone.
     */
    private boolean destroyed;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_common_setting, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        recyclerView.setAdapter(null);
        // Either API may still be null: deviceApi is created on the first record query and autoApi
        // only when loadAutoList runs.
        if (null != autoApi){
            autoApi.removeAllCallbacks();
        }
        if (null != deviceApi){
            deviceApi.removeAllCallbacks();
        }
    }

    @Override
    protected boolean shouldSubscribeStates() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item opens the filter dialog; other items fall through to the base class.
        if (id == R.id.device_common_setting_action_settings) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the host for all records of one device or automation id (the "all" argument) and
     * appends any non-empty result to the adapter; onFailure does nothing here.
     */
    private void loadDeviceRecord(final String deviceId) {
        if (destroyed) {
            return;
        }
        // One DeviceBaseApi is shared by all record queries and created on the first call.
        if (deviceApi == null) {
            deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
        }
        deviceApi.getDeviceRecord(deviceId, "all", new ErrorToastCallback<DeviceRecord.Recv>() {
            @Override
            public void onSuccess(DeviceRecord.Recv recv, int code, String msg) {
                // This local list shadows the field; the qualified
                // DeviceHistoryActivity.this.records below is the master list.
                List<DeviceRecord.Recv.Record> records = recv.getConfig();
                if (records == null || records.isEmpty()) {
                    return;
                }
                // New records are mirrored into the master list only once a filter confirmation
                // has seeded it; before that the adapter alone holds them, and
                // subscribeDeviceStates copies them over.
                if (!DeviceHistoryActivity.this.records.isEmpty()) {
                    DeviceHistoryActivity.this.records.addAll(records);
                }
                adapter.addData(records);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Reads the host's devices from the database, registers each as a filter entry and schedules
     * its record query, then schedules loadAutoList. View.postDelayed runs the queries on the main
     * thread. Every post uses the same 300 ms delay, so they fire together rather than spaced out.
     */
    private void loadDevices() {
        RxUtils.runDbWithLifecycle(this, new Action() {
            @Override
            public void run() {
                final AppDatabase db = AppDatabase.getDatabase();
                final List<DeviceDetail> details = db.getDeviceDao().getByHostId(getHostId());
                for (final DeviceDetail detail : details) {
                    // The device id and the device name are both trimmed.
                    String deviceId = detail.getDeviceId().trim();
                    String deviceName = detail.getDeviceName().trim();
                    settingItems.add(deviceId + ":" + (TextUtils.isEmpty(deviceName) ? "NULL" : deviceName));
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadDeviceRecord(deviceId);
                        }
                    }, 300L);
                }
                // Automation entries are added in a later callback, so in the dialog they come
                // after all device entries.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAutoList();
                    }
                }, 300L);
            }
        });
    }

    /**
     * Fetches the host's automations and treats each id like a device id: it is added as a filter
     * entry and queried for records after 300 ms. Each call replaces the autoApi field, and
     * onDestroy drops the callbacks of the latest one.
     */
    private void loadAutoList() {
        if (destroyed) {
            return;
        }
        autoApi = new AutoApi(getMqttServer(), getUserIdHash(), getHostId());
        autoApi.getAutoList(new ErrorToastCallback<AutoList.Recv>() {
            @Override
            public void onSuccess(AutoList.Recv recv, int code, String msg) {
                List<AutoList.Recv.Auto> autos = recv.getConfig();
                if (autos != null && !autos.isEmpty()) {
                    for (final AutoList.Recv.Auto auto : autos) {
                        // Same "id:name" format and "NULL" placeholder as the device entries, so
                        // the dialog parses both alike.
                        final String autoId = auto.getId().trim();
                        String autoName = auto.getName().trim();
                        settingItems.add(autoId + ":" + (TextUtils.isEmpty(autoName) ? "NULL" : autoName));
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadDeviceRecord(autoId);
                            }
                        }, 300L);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Builds one row per settingItems entry with a switch that is on while the id is shown.
     * Switches edit hiddenIds at once, but the list only changes when OK is pressed.
     */
    private void showFilterDialog(){
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(48f));

        for (String item : settingItems) {
            // Limit 2 keeps any ':' inside the name: "ab12:Lamp:1" gives id "ab12" and name
            // "Lamp:1".
            String[] args = item.split(":", 2);
            String id = args[0];
            String name = args[1];
            View view = getLayoutInflater().inflate(R.layout.item_rv_device_report_settings, null);
            TextView titleTv = view.findViewById(R.id.item_rv_device_report_settings_tv);
            titleTv.setText(String.format("%s\n%s", name, id));
            Switch sw = view.findViewById(R.id.item_rv_device_report_settings_sw);
            // The tag carries the id into the click handler, which reads it back from the clicked
            // view.
            sw.setTag(id);
            sw.setChecked(!hiddenIds.contains(id));
            sw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The switch has already toggled when onClick runs, so checked means the user
                    // just turned it on and the id should be shown again.
                    final boolean checked = ((Switch) view).isChecked();
                    final String id = (String) view.getTag();
                    if (checked){
                        hiddenIds.remove(id);
                    } else {
                        hiddenIds.add(id);
                    }
                }
            });
            switches.add(sw);
            ll.addView(view, params);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("过滤");
        builder.customView(ll, true);
        // Auto-dismiss is off so hide-all can update the switches while the dialog stays open; OK
        // dismisses it explicitly.
        builder.autoDismiss(false);
        builder.positiveText(R.string.ok);
        builder.neutralText("屏蔽全部");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog d, @NonNull DialogAction which) {
                subscribeDeviceStates();
                d.dismiss();
            }
        });
        builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Cleared first so pressing hide-all twice does not add each id twice.
                hiddenIds.clear();
                for (String item : settingItems) {
                    // A plain split yields the same id as the limited split, since the id is the
                    // text before the first ':'.
                    hiddenIds.add(item.split(":")[0]);
                }
                for (Switch sw : switches) {
                    sw.setChecked(false);
                }
            }
        });
        builder.build().show();
    }

    /**
     * Applies hiddenIds to the shown list and is the only place the filter takes effect.
     */
    private void subscribeDeviceStates() {
        // The first call seeds the master list from everything the adapter has shown so far.
        if (records.isEmpty()){
            records.addAll(adapter.getData());
        }
        // Filtering works on a copy so the master list keeps hidden records. Example: with records
        // for a, b and c and b hidden, the list shows a and c; unhiding b and confirming shows all
        // three again.
        List<DeviceRecord.Recv.Record> temp = new ArrayList<>(records);
        if (temp.isEmpty()) {
            return;
        }

        Iterator<DeviceRecord.Recv.Record> itr = temp.iterator();
        while (itr.hasNext()) {
            DeviceRecord.Recv.Record it = itr.next();
            // Record ids are trimmed to match the trimmed ids stored in settingItems and
            // hiddenIds.
            final String id = it.getId().trim();
            if (hiddenIds.contains(id)) {
                itr.remove();
            }
        }
        adapter.setNewData(temp);
    }

    public static void start(@NonNull Context context) {
        context.startActivity(new Intent(context, DeviceHistoryActivity.class));
    }

    /**
     * Sets up the toolbar and list, hides the activity_device_report_ll part of the shared layout,
     * then starts loading devices.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.activity_device_report_toolbar);
        toolbar.setTitle("操作记录");
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        findViewById(R.id.activity_device_report_ll).setVisibility(View.GONE);

        recyclerView = findView(R.id.activity_device_report_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new BaseQuickAdapter<DeviceRecord.Recv.Record, BaseViewHolder>(R.layout.item_rv_device_history) {
            @Override
            protected void convert(BaseViewHolder helper, DeviceRecord.Recv.Record item) {
                helper.setText(R.id.item_rv_device_history_time_tv, item.getExecTime());
                helper.setText(R.id.item_rv_device_history_msg_tv, "设备名字:" + item.getName() + "\nID:" + item.getId() + "\n类型:" + "\n执行类型:" + item.getRecordType() + "\n执行状态:" + item.getReportStatus() + "\n上报时间:" + item.getReportTime() + "\n上报状态:" + item.getStatus());
            }
        };
        recyclerView.setAdapter(adapter);
        loadDevices();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_report;
    }

}
