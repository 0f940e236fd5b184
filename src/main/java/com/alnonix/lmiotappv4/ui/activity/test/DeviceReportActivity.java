/*
 * Shows a live feed of host reports, each as one JSON line with the newest on top: devices added
 * or removed, device state changes and sensor reports. Three MQTT streams are subscribed in
 * initData and kept until the activity is destroyed. Each handler drops its message when paused,
 * when its event type is turned off, or when its id is excluded. The flags and excluded ids are
 * edited in DeviceReportSettingsActivity and read back from its result. Public View handlers clear
 * the list, pause the feed or share it as a text file.
 */
package com.alnonix.lmiotappv4.ui.activity.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.florent37.inlineactivityresult.Result;
import com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener;
import com.google.gson.Gson;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2HostRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceSensorReportRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.StorageUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeviceReportActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private Gson gson;
    /**
     * Ids whose state and sensor reports are dropped. It is null until the settings screen
     * returns, and add/remove events ignore it.
     */
    private ArrayList<String> excludedIds;

    private BaseQuickAdapter<String, BaseViewHolder> adapter;
    /**
     * While true, incoming messages are discarded, not queued, so nothing from the pause appears
     * after resuming.
     */
    private boolean paused = false;

    /**
     * Each flag gates one kind of event; all start true, so everything is shown until settings
     * change them.
     */
    private boolean showDeviceEvents = true;
    private boolean showAddEvents = true;
    private boolean showRemoveEvents = true;
    private boolean showSensorEvents = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_common_setting, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView.setAdapter(null);
    }

    @Override
    protected boolean shouldSubscribeStates() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.device_common_setting_action_settings) {
            // The current flags and exclusions are passed in so the settings screen opens with
            // them. They are replaced only on success with a non-null result intent.
            com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(this, DeviceReportSettingsActivity.createIntent(this, showDeviceEvents, showSensorEvents, showAddEvents, showRemoveEvents, excludedIds), new ActivityResultListener() {
                @Override
                public void onFailed(Result result) {

                }

                @Override
                public void onSuccess(Result result) {
                    final Intent intent = result.getData();
                    if (intent == null) {
                        return;
                    }
                    // Missing extras default to true, matching the initial flags.
                    showDeviceEvents = intent.getBooleanExtra("EXTRA_F_DEVICE", true);
                    showSensorEvents = intent.getBooleanExtra("EXTRA_F_SENSOR", true);
                    showAddEvents = intent.getBooleanExtra("EXTRA_F_ADD", true);
                    showRemoveEvents = intent.getBooleanExtra("EXTRA_F_REMOVE", true);
                    // The list is replaced outright, so a result without it makes excludedIds null
                    // and no id is excluded.
                    excludedIds = intent.getStringArrayListExtra("EXTRA_F_ID");
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties the backing list in place and redraws; cleared lines are not kept anywhere.
     */
    public void clear(View v) {
        if (adapter == null) {
            return;
        }
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles the pause flag and relabels the button: "开始" while paused, "暂停" while running.
     */
    public void pause(View v) {
        paused = !paused;
        ((Button) v).setText(paused ? "开始" : "暂停");
    }

    /**
     * Writes every shown line, newest first, to a timestamped file under
     * StorageUtils.getStoragePath and offers it through a share chooser. An empty list does
     * nothing.
     */
    public void share(View v) {
        if (adapter == null) {
            return;
        }
        final List<String> data = adapter.getData();
        if (data.isEmpty()) {
            return;
        }
        // The millisecond timestamp gives each share its own file name, so the appending writer
        // normally starts on an empty file.
        final String filename = StorageUtils.getStoragePath(this) + "/TS-" + System.currentTimeMillis() + ".txt";
        final File file = new File(filename);
        final StringBuilder builder = new StringBuilder();
        for (String msg : data) {
            builder.append(msg);
            builder.append("\n");
        }

        FileWriter writer = null;
        BufferedWriter bufferedWriter = null;
        try {
            file.createNewFile();
            writer = new FileWriter(file, true);
            bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write(builder.toString());
            bufferedWriter.flush();

            final Uri uri = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ? Uri.fromFile(file) : FileProvider.getUriForFile(this, getString(R.string.fileprovider_authorities), file);
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "分享..."));
        } catch (IOException e) {
            Logger.e(e);
        } finally {
            // Both closes run even when writing fails. Closing the buffered writer also closes the
            // FileWriter, so the second close has no further effect.
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Subscribes to three HostReportMsgApi streams. bindUntilEvent(DESTROY) ends each subscription
     * with the activity. Each accepted message is inserted at position 0, and the list scrolls to
     * it.
     */
    @SuppressLint("CheckResult")
    private void subscribeDeviceStates() {
        final HostReportMsgApi api = new HostReportMsgApi();
        api.onDeviceAdd2Host()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<DeviceAdd2HostRecv>() {
                    @Override
                    public void accept(DeviceAdd2HostRecv recv) {
                        // Pause is checked before anything else, so paused messages are dropped
                        // whatever the filters.
                        if (paused) {
                            return;
                        }
                        if (recv == null) {
                            return;
                        }

                        final String opCode = recv.getOpCode();
                        // Only opCode "d" counts as a removal; any other value, null included, is
                        // treated as an add.
                        if (TextUtils.equals(opCode, "d")) { // 删除设备
                            if (!showRemoveEvents) {
                                return;
                            }
                        } else { // 添加设备
                            if (!showAddEvents) {
                                return;
                            }
                        }

                        adapter.addData(0, gson.toJson(recv));
                        // Scrolling to 0 keeps the newest line in view as lines are prepended.
                        Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "DeviceAdd2HostRecv");
                    }
                });
        api.onDeviceStateChange()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<DeviceStateRecv>() {
                    @Override
                    public void accept(DeviceStateRecv recv) {
                        if (paused) {
                            return;
                        }
                        // Unlike add/remove events, state reports are also filtered by id, and
                        // reports with a null or empty id are dropped.
                        if (!showDeviceEvents) {
                            return;
                        }

                        if (recv == null) {
                            return;
                        }
                        final String id = recv.getId();
                        if (TextUtils.isEmpty(id)) {
                            return;
                        }
                        if (excludedIds != null && excludedIds.contains(id)) {
                            return;
                        }

                        adapter.addData(0, gson.toJson(recv));
                        Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "onDeviceStateChange");
                    }
                });
        api.onSensorReport()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<DeviceSensorReportRecv>() {
                    @Override
                    public void accept(DeviceSensorReportRecv recv) {
                        if (paused) {
                            return;
                        }
                        // Sensor reports go through the same checks in the same order as state
                        // changes, gated by showSensorEvents.
                        if (!showSensorEvents) {
                            return;
                        }

                        if (recv == null) {
                            return;
                        }
                        final String id = recv.getId();
                        if (TextUtils.isEmpty(id)) {
                            return;
                        }
                        if (excludedIds != null && excludedIds.contains(id)) {
                            return;
                        }

                        adapter.addData(0, gson.toJson(recv));
                        Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "DeviceSensorReportRecv");
                    }
                });
    }

    public static void start(@NonNull Context context) {
        context.startActivity(new Intent(context, DeviceReportActivity.class));
    }

    /**
     * The adapter and Gson are created before subscribing, because every handler uses both.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.activity_device_report_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        recyclerView = findView(R.id.activity_device_report_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_rv_device_report, new ArrayList<String>()) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.item_rv_device_report_tv, item);
            }
        };
        recyclerView.setAdapter(adapter);

        gson = GsonUtil.newGson();

        subscribeDeviceStates();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_report;
    }

}
