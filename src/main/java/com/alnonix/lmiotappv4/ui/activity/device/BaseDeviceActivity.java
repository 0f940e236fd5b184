/*
 * Base for device screens: it reads the device's id, name and type from the launch intent and
 * loads the stored device record from the local database off the main thread, keeping its status.
 * It forwards live state reports from HostReportMsgApi to the onDeviceStateChanged hook until the
 * screen is destroyed. It also opens the detail screen and reacts to its result by renaming a
 * title view, going back or finishing. initData must run before registerStateChange, which
 * dereferences reportApi. deviceId is set only by subscribeDeviceStates. registerStateChange
 * replays the status that loadDevice cached in deviceState, so it replays only after that load has
 * completed.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

/**
 * The base class of the device Activity
 */
@SuppressLint("Registered")
public class BaseDeviceActivity extends BaseActivity {
    /**
     * Created in initData; calling registerStateChange before that throws a NullPointerException.
     */
    protected HostReportMsgApi reportApi;

    protected String deviceId;
    protected String deviceName;
    protected String deviceType;
    /**
     * Set by loadDevice from the stored record and replayed by registerStateChange as an initial
     * state.
     */
    protected String deviceState;
    /**
     * Left null here; setLoading ignores calls until a subclass assigns it.
     */
    protected ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected boolean shouldSubscribeStates() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        reportApi = new HostReportMsgApi();
    }

    /**
     * Only copies three extras into fields and returns the launch intent; nothing is subscribed.
     * Missing extras leave the fields null.
     */
    protected Intent subscribeDeviceStates() {
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceName = intent.getStringExtra("deviceName");
        deviceType = intent.getStringExtra("deviceType");
        return intent;
    }

    @SuppressLint("CheckResult")
    protected void registerStateChange() {
        // Errors are only logged, and an error ends the stream, so later reports are no longer
        // delivered.
        reportApi.onDeviceStateChange()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::onDeviceStateChanged, throwable -> Logger.e(throwable, "registerDeviceStateChange"));

        // Replays the cached status so the hook sees the last known state before any live report;
        // the same string goes into both onOrOff and status. The local variable shadows the field,
        // hence this.deviceState.
        if (!TextUtils.isEmpty(deviceState)) {
            DeviceStateRecv deviceState = new DeviceStateRecv();
            deviceState.setId(deviceId);
            deviceState.setOnOrOff(this.deviceState);
            deviceState.setStatus(this.deviceState);
            onDeviceStateChanged(deviceState);
        }
    }

    @SuppressLint("CheckResult")
    protected void loadDevice(String deviceId, Consumer<DeviceDetail> consumer) {
        // The lookup runs on the io scheduler and the consumer on the main thread. If no record
        // exists, map returns null, which RxJava 2 turns into an error, so only the "getDevice"
        // log happens and the consumer is not called.
        Observable.just(deviceId)
                .map(id -> {
                    DeviceDetail device = AppDatabase.getDatabase()
                            .getDeviceDao()
                            .getDevice(getHostId(), id);
                    if (device != null)
                        deviceState = device.getStatus();
                    return device;
                })
                .compose(bindToLifecycle())
                .compose(RxUtils.ioMainTransformer())
                .subscribe(consumer, throwable -> Logger.e(throwable, "getDevice"));
    }

    /**
     * Empty hook, called for live reports and for the replay in registerStateChange.
     */
    protected void onDeviceStateChanged(DeviceStateRecv deviceStateRecv) {

    }

    /**
     * go to the device detail activity {@link DeviceDetailActivity}
     */
    protected void startDetailForResult(View view) {
        // Opens the detail screen for deviceId. In the result, flag 2 goes back, and flag 1 with a
        // non-empty newName renames the view. Only a TextView or a Toolbar is renamed; other views
        // are left as they are.
        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(this, DeviceDetailActivity.createIntent(this, deviceId),
                new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
                    @Override
                    public void onSuccess(com.github.florent37.inlineactivityresult.Result result) {
                        Intent data = result.getData();
                        if (data == null) return;
                        // A missing flag reads as 0 and matches neither branch.
                        if (data.getIntExtra("flag", 0) == 2) {
                            onBackPressed();
                        } else if (data.getIntExtra("flag", 0) == 1) {
                            String deviceName = data.getStringExtra("newName");
                            if (!TextUtils.isEmpty(deviceName)) {
                                if (view instanceof TextView) {
                                    ((TextView) view).setText(deviceName);
                                } else if (view instanceof Toolbar) {
                                    ((Toolbar) view).setTitle(deviceName);
                                }
                            }
                        }
                        // Checked after the flag branches, so a result with flag 2 and remove=true
                        // calls both onBackPressed and finish.
                        if (data.getBooleanExtra("remove", false)) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailed(com.github.florent37.inlineactivityresult.Result result) {

                    }
                });
    }

    protected void setLoading(boolean enable) {
        if (progressBar == null)
            return;
        progressBar.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }
}
