/*
 * Shows one Zigbee door lock, tracks its reported state and lets the user unlock it by typing a
 * six-digit code. initData builds the device API and finds the views, then loadData reads the
 * launching intent and loads the device record. Once the record arrives, loadData wires the click
 * handlers and registers the report subscriptions a single time. It also starts a 30-second
 * doorbell ripple when the intent is an unlock request, then asks the host for the current state.
 * An unlock sends the encoded code and waits up to 15 seconds for a state report. updateLockState
 * handles that report, cancels the pending timeout on the button's handler and swaps the lock
 * icon, and onDestroy clears the posted runnables, the doorbell sound and the API callbacks.
 */
package com.alnonix.lmiotappv4.ui.activity.device.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceJDLockRemove;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.RecordActivity;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.FeedbackPlayer;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.alnonix.lmiotappv4.view.RippleBackground;
import com.alnonix.lmiotappv4.view.SeparatedEditText;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class ZigbeeLockActivity extends BaseDeviceActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RippleBackground rippleBackground;
    private ImageButton controlButton;
    private DrawableTextView settingsView;
    private DrawableTextView warnView;
    private DrawableTextView recordView;

    /**
     * True when the intent was built as an unlock request; such an intent is only accepted if its
     * hostId matches the current host.
     */
    private boolean requestUnlock;
    private DeviceBaseApi deviceApi;
    private MaterialDialog dialog;

    /**
     * Together with lastStateTime, lets updateLockState drop a repeat of the same status within
     * 5000 ms; lastStateTime starts at 0, so the first report always passes the time check.
     */
    private String lastState = "";
    private long lastStateTime = 0;
    /**
     * Stays "guest" until the database lookup in loadData finishes, and is passed to the record
     * screen.
     */
    private String userName = "guest";
    /**
     * Keeps the report subscriptions from being registered a second time when loadData runs again
     * from onNewIntent, which would deliver every report twice.
     */
    private boolean stateChangeRegistered;
    /**
     * Bound to the thread that creates the activity; it owns the delayed stop of the doorbell
     * ripple so onDestroy can cancel it.
     */
    private final Handler rippleHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_lock;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must exist before loadData, since requestDeviceState and unlockWithPassword both go
        // through it.
        deviceApi = new DeviceBaseApi(
                getMqttServer(),
                getUserIdHash(),
                getHostId()
        );
        reportApi = new HostReportMsgApi();
        toolbar = (Toolbar) findView(R.id.activity_device_lock_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        rippleBackground = (RippleBackground) findView(R.id.activity_device_lock_control_rb);
        controlButton = (ImageButton) findView(R.id.activity_device_lock_control_btn);
        settingsView = (DrawableTextView) findView(R.id.activity_device_lock_settings_tv);
        warnView = (DrawableTextView) findView(R.id.activity_device_lock_warn_tv);
        warnView.setTag("normal");
        recordView = (DrawableTextView) findView(R.id.activity_device_lock_record_tv);

        // Runs last because its callbacks touch the views found above.
        loadData();
    }

    private void loadData() {
        // Extras are read from the Intent that subscribeDeviceStates returns, so after onNewIntent
        // they come from the newest intent.
        Intent intent = subscribeDeviceStates();
        requestUnlock = intent.getBooleanExtra("isRequestUnLock", false);
        String hostId = intent.getStringExtra("hostId");
        // An unlock request for another host closes the screen at once, for example hostId "A"
        // while the current host is "B". Intents from start() carry no hostId and isRequestUnLock
        // defaults to false, so they pass this check.
        if (requestUnlock && !TextUtils.equals(hostId, getHostId())) {
            finish();
            return;
        }
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail device) {
                deviceName = device.getDeviceName();
                // Type and zone id are joined into one string, and that combined value is what the
                // API calls and the lock-removal check use.
                deviceType = device.getDeviceType() + device.getZoneId();
                setTitle(deviceName);

                // 监听事件
                controlButton.setOnClickListener(ZigbeeLockActivity.this);
                // Handlers are attached only after the record loads, so taps made before that do
                // nothing.
                settingsView.setOnClickListener(ZigbeeLockActivity.this);
                warnView.setOnClickListener(ZigbeeLockActivity.this);
                recordView.setOnClickListener(ZigbeeLockActivity.this);

                // 获取设备状态变化
                if (!stateChangeRegistered) {
                    stateChangeRegistered = true;
                    registerStateChange();
                }
                // 请求开锁时播放提示
                if (requestUnlock) {
                    startRippleTimer();
                }
                // 请求设备状态
                requestDeviceState();
            }
        });
        // 获取用户名
        RxUtils.runDbWithLifecycle(this, new Action() {
            @Override
            public void run() {
                // The query result replaces the "guest" default; a record tap made before it
                // completes still passes "guest".
                userName = AppDatabase.getDatabase().getHostDao().getUserName(getHostId());
            }
        });
    }

    private void requestDeviceState() {
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv deviceState, int errorCode, String message) {
                dismissLoading();
                // Only the first state entry is read and its rssi is stored as a string; a null or
                // empty list just closes the loader.
                if (deviceState.getStateList() != null && !deviceState.getStateList().isEmpty()) {
                    DeviceState.State state = deviceState.getStateList().get(0);
                    String rssi = String.valueOf(state.getRssi());
                    DeviceSyncManager.updateRssi(deviceId, rssi);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // The base callback handles the error report first, then the loader is closed.
                super.onFailure(errorCode, message);
                dismissLoading();
            }
        });
    }

    private void startRippleTimer() {
        rippleBackground.startRippleAnimation();
        FeedbackPlayer.getInstance().playDoorbell();
        // Stops the ripple and the doorbell after 30 seconds unless a button tap or an unlock
        // report stops them first; onDestroy removes this runnable if it is still pending.
        rippleHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rippleBackground.stopRippleAnimation();
                FeedbackPlayer.getInstance().stopDoorbell();
            }
        }, 30_000);
    }

    private void showPasswordDialog() {
        ConstraintLayout layout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.dialog_device_lock_pwd_input, null);
        SeparatedEditText editText = layout.findViewById(R.id.dialog_device_lock_pwd_input_view);
        editText.setTextChangedListener(new SeparatedEditText.TextChangedListener() {
            @Override
            public void onTextComplete(CharSequence text) {
                // Fires once the separated field is full, so the unlock is sent and the dialog
                // closes without a confirm button.
                unlockWithPassword(text.toString());
                if (dialog != null) dialog.dismiss();
            }

            @Override
            public void onTextChanged(CharSequence text) {

            }
        });
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.device_lock_unlock_input_pwd);
        builder.customView(layout, false);
        builder.negativeText(R.string.cancel);
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Detaching the listener stops the field from calling unlockWithPassword after the
                // dialog is gone.
                editText.setTextChangedListener(null);
            }
        });

        dialog = builder.build();
        dialog.show();
    }

    private void unlockWithPassword(String text) {
        // This exact code is refused with a toast and never sent to the lock.
        if (TextUtils.equals(text, "123456")) {
            showToast(R.string.device_lock_unlock_easy_pwd);
            return;
        }
        showLoading(getString(R.string.device_lock_unlocking));
        // Clears an earlier attempt's timeout and any pending relock icon before a new attempt
        // starts.
        if (controlButton.getHandler() != null) {
            controlButton.getHandler().removeCallbacksAndMessages(null);
        }
        deviceApi.controlDevice(deviceId, deviceType, encodePassword(text), new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int errorCode, String message) {
                // Success only means the command was accepted for sending. If no state report
                // reaches updateLockState within 15 s to remove this runnable, the timeout toast
                // shows and the loader closes.
                controlButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.device_lock_unlock_timeout);
                        dismissLoading();
                    }
                }, 15_000);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                dismissLoading();
            }
        });
    }

    // 每位密码与密钥异或后转为十六进制
    private String encodePassword(String text) {
        StringBuilder sb = new StringBuilder();
        byte[] result = new byte[6];
        try {
            // Needs at least six characters, each parsing as an integer; characters after the
            // sixth are ignored. If the text is shorter or any of the first six fails to parse,
            // the throw happens before the loop, it is logged below, and an empty string is
            // returned.
            byte[] pwd = {
                    (byte) Integer.parseInt(text.substring(0, 1)),
                    (byte) Integer.parseInt(text.substring(1, 2)),
                    (byte) Integer.parseInt(text.substring(2, 3)),
                    (byte) Integer.parseInt(text.substring(3, 4)),
                    (byte) Integer.parseInt(text.substring(4, 5)),
                    (byte) Integer.parseInt(text.substring(5, 6)),
            };
            byte[] raw = {
                    0, 0, 0, 0, 0, 0
            };
            for (int i = 0; i < 6; ++i) {
                result[i] = (byte) (pwd[i] ^ raw[i]);
                // Integer.toHexString adds no padding, so each byte contributes only as many hex
                // characters as its value needs.
                sb.append(Integer.toHexString(result[i]));
            }
        } catch (Exception e) {
            Logger.lineNumber().e(e);
        }
        return sb.toString();
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv state) {
        // Reports for other devices are ignored. "success" is passed on as "unlock", and both lead
        // to the unlocked icon.
        if (TextUtils.equals(state.getId(), deviceId)) {
            String status = state.getStatus();
            updateLockState(TextUtils.equals(status, "success") ? "unlock" : status);
            dismissLoading();
        }
    }

    @Override
    @SuppressLint("CheckResult")
    protected void registerStateChange() {
        // Both subscriptions end on DESTROY through bindUntilEvent, which is why they are only
        // registered once per activity.
        reportApi.onDeviceStateChange()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<DeviceStateRecv>() {
                    @Override
                    public void accept(DeviceStateRecv deviceStateRecv) {
                        onDeviceStateChanged(deviceStateRecv);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "registerDeviceStateChange");
                    }
                });
        // 监听门锁是否被移除
        RxBus.getInstance().toObservable(DeviceJDLockRemove.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<DeviceJDLockRemove>() {
                    @Override
                    public void accept(DeviceJDLockRemove jdLockRemove) {
                        // The removal event's contents are not checked; any such event closes this
                        // screen when deviceType contains that code string.
                        if (!TextUtils.isEmpty(deviceType)) {
                            if (deviceType.contains("000AE321V000A")) {
                                finish();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "DeviceJDLockRemove");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_device_lock_control_btn:
                // A tap opens the code dialog and also silences a running doorbell ripple.
                showPasswordDialog();
                rippleBackground.stopRippleAnimation();
                FeedbackPlayer.getInstance().stopDoorbell();
                break;
            case R.id.activity_device_lock_settings_tv:
                startDetailForResult(toolbar);
                break;
            case R.id.activity_device_lock_record_tv:
                // Opens the record screen using the user name loaded in loadData.
                RecordActivity.startRecordWithHost(
                        this, 3, deviceId, deviceType, deviceName, userName
                );
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // getHandler returns null while a view is detached, so each view is checked before its
        // queued runnables are removed.
        if (controlButton != null && controlButton.getHandler() != null) {
            controlButton.getHandler().removeCallbacksAndMessages(null);
        }
        if (rippleBackground != null && rippleBackground.getHandler() != null) {
            rippleBackground.getHandler().removeCallbacksAndMessages(null);
        }
        rippleHandler.removeCallbacksAndMessages(null);
        FeedbackPlayer.getInstance().stopDoorbell();
        if (deviceApi != null) {
            // Drops the callbacks registered on deviceApi, such as the unlock and state replies.
            deviceApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so loadData reads the new extras; the
        // stateChangeRegistered flag stops a second registration.
        setIntent(intent);
        loadData();
    }

    private void updateLockState(String status) {
        if (status == null) return;
        // Example: "lock" at t=0 is handled, a second "lock" at t=3000 ms is dropped, and one at
        // t=6000 ms is handled again.
        if (TextUtils.equals(status, lastState) &&
                (System.currentTimeMillis() - lastStateTime < 5000)) {
            return;
        }
        // Any new status cancels the pending unlock timeout and relock runnables before the icon
        // changes.
        if (controlButton.getHandler() != null) {
            controlButton.getHandler().removeCallbacksAndMessages(null);
        }
        // Unknown statuses keep -1, so they only cancel pending runnables and are recorded as the
        // last state.
        int type = -1;
        switch (status) {
            case "success":
                type = 1;
                break;
            case "lock":
                type = 2;
                break;
            case "wait_unlock":
                type = 3;
                break;
            case "passwderr":
                type = 4;
                break;
            case "fail":
                type = 5;
                break;
            case "unlock":
                type = 0;
                break;
            default:
                break;
        }
        switch (type) {
            case 0:
            case 1:
                controlButton.setImageResource(R.drawable.ic_device_lock_state_un_lock);
                // After 5000 ms the icon goes back to locked; this is display only and sends
                // nothing to the device.
                controlButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controlButton.setImageResource(R.drawable.ic_device_lock_state_lock);
                    }
                }, 5000);
                showToast(R.string.device_lock_unlock_success);
                FeedbackPlayer.getInstance().stopDoorbell();
                rippleBackground.stopRippleAnimation();
                break;
            case 2:
            case 3:
                controlButton.setImageResource(R.drawable.ic_device_lock_state_lock);
                break;
            case 4:
                controlButton.setImageResource(R.drawable.ic_device_lock_state_lock);
                showToast(R.string.device_lock_unlock_pwd_error);
                break;
            case 5:
                controlButton.setImageResource(R.drawable.ic_device_lock_state_lock);
                showToast(R.string.device_lock_unlock_failed);
                break;
        }
        // Recorded after handling, for unknown statuses too, so the next duplicate within 5000 ms
        // is skipped.
        lastState = status;
        lastStateTime = System.currentTimeMillis();
    }

    /**
     * Opens the lock screen normally, with no hostId and no unlock request.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent intent = new Intent(context, ZigbeeLockActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * Builds the intent for an unlock request; loadData closes the screen if hostId does not match
     * the current host.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull String deviceId, @NonNull String hostId, boolean isRequestUnLock) {
        Intent intent = new Intent(context, ZigbeeLockActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("hostId", hostId);
        intent.putExtra("isRequestUnLock", isRequestUnLock);
        return intent;
    }
}
