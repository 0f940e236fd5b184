/*
 * Screen for a network door lock that shows its battery, signal and alarm state and lets the user
 * unlock it with a typed password. initData reads the launch flags, builds an NBLockApi from the
 * base activity's server, user hash and host id, then loads the device record. Once that load
 * completes, it wires the click handlers, optionally starts the ripple-and-doorbell alert, and
 * asks the lock for its state, which the set*Icon methods turn into drawables. Tapping the control
 * button silences the alert and opens a password dialog whose completed entry is encrypted and
 * sent as an unlock request. onDestroy clears pending view callbacks, the doorbell and the API
 * callbacks.
 */
package com.alnonix.lmiotappv4.ui.activity.device.lock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.NBLockApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockUnlock;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.RecordActivity;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.FeedbackPlayer;
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.alnonix.lmiotappv4.view.RippleBackground;
import com.alnonix.lmiotappv4.view.SeparatedEditText;

import io.reactivex.functions.Consumer;

public class NbLockActivity extends BaseDeviceActivity implements View.OnClickListener {

    private ImageView signalImage;
    private ImageView powerImage;
    private ImageButton controlButton;
    private RippleBackground rippleBackground;

    private DrawableTextView settingsText;
    private DrawableTextView warnText;
    private DrawableTextView recordText;

    private Toolbar toolbar;

    /**
     * Kept as a field so the password view's completion listener can dismiss the dialog that
     * contains it.
     */
    private MaterialDialog dialog;

    private NBLockApi api;

    /**
     * Comes from the launch intent; when true the alert plays on load and the state request runs
     * without a loading indicator.
     */
    private boolean requestUnlock;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_lock;
    }

    /**
     * Opens the screen with only a device id, so the unlock flag defaults to false and no alert
     * plays.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent intent = new Intent(context, NbLockActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * The extra keys here, including the spelling "isRequestUnLock", must match the key read in
     * initData or the flag is lost.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull String deviceId, @NonNull String hostId, boolean isRequestUnlock) {
        return new Intent(context, NbLockActivity.class)
                .putExtra("deviceId", deviceId)
                .putExtra("hostId", hostId)
                .putExtra("isRequestUnLock", isRequestUnlock);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Reads the unlock flag from the object that subscribeDeviceStates returns, falling back
        // to false when the extra is absent.
        requestUnlock = subscribeDeviceStates().getBooleanExtra("isRequestUnLock", false);

        // This client's callbacks are released in onDestroy via removeAllCallbacks.
        api = new NBLockApi(getMqttServer(), getUserIdHash(), getHostId());

        toolbar = findView(R.id.activity_device_lock_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        signalImage = findView(R.id.activity_device_lock_signal_iv);
        powerImage = findView(R.id.activity_device_lock_electric_iv);

        controlButton = findView(R.id.activity_device_lock_control_btn);
        rippleBackground = findView(R.id.activity_device_lock_control_rb);

        settingsText = findView(R.id.activity_device_lock_settings_tv);
        warnText = findView(R.id.activity_device_lock_warn_tv);
        recordText = findView(R.id.activity_device_lock_record_tv);

        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) {
                deviceName = deviceDetail.getDeviceName();
                // Combines the device type with the zone id; the result is only passed on to
                // RecordActivity.startRecord.
                deviceType = deviceDetail.getDeviceType() + deviceDetail.getZoneId();

                setTitle(deviceName);

                // Click handlers are attached only after the device record loads, so taps before
                // then do nothing.
                controlButton.setOnClickListener(NbLockActivity.this);
                settingsText.setOnClickListener(NbLockActivity.this);
                warnText.setOnClickListener(NbLockActivity.this);
                recordText.setOnClickListener(NbLockActivity.this);

                signalImage.setVisibility(View.VISIBLE);
                powerImage.setVisibility(View.VISIBLE);
                warnText.setVisibility(View.GONE);

                controlButton.setImageResource(R.drawable.ic_device_lock_state_lock);

                if (requestUnlock) {
                    startUnlockAnimation();
                }

                // The state request runs after the alert starts, so an incoming unlock request is
                // signalled before the network round trip.
                requestState();
            }
        });

    }

    private void requestState() {
        // When the screen was opened for an unlock request, no loading indicator is shown, leaving
        // the ripple alert visible.
        if (!requestUnlock) {
            showLoading(getString(R.string.device_get_state));
        }
        api.getState(deviceId, new ErrorToastCallback<NBLockState.Recv>() {
            @Override
            public void onSuccess(NBLockState.Recv data, int status, String msg) {
                // Both the success and failure paths dismiss the indicator, so it never stays up
                // after a reply.
                dismissLoading();
                setPowerIcon(data.getLockPower());
                setSignalIcon(data.getSignal());
                setWarnIcon(data.getWarnCode());
            }

            @Override
            public void onFailure(int status, String msg) {
                super.onFailure(status, msg);
                dismissLoading();
            }
        });
    }

    /**
     * Plays the ripple and doorbell together; onDestroy removes the delayed stop if the screen
     * closes first.
     */
    private void startUnlockAnimation() {
        rippleBackground.startRippleAnimation();
        FeedbackPlayer.getInstance().playDoorbell();
        // stop the ripple and feedback after 30 seconds
        rippleBackground.postDelayed(new Runnable() {
            @Override
            public void run() {
                rippleBackground.stopRippleAnimation();
                FeedbackPlayer.getInstance().stopDoorbell();
            }
        }, 30000L);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_device_lock_control_btn:
                // Tapping the lock silences the alert before asking for the password, so the sound
                // does not continue under the dialog.
                FeedbackPlayer.getInstance().stopDoorbell();
                rippleBackground.stopRippleAnimation();
                showPasswordDialog();
                break;
            case R.id.activity_device_lock_settings_tv:
                startDetailForResult(toolbar);
                break;
            case R.id.activity_device_lock_record_tv:
                RecordActivity.startRecord(this, 4, deviceId, deviceType, deviceName);
                break;
        }
    }

    private void showPasswordDialog() {
        ConstraintLayout layout = (ConstraintLayout) getLayoutInflater()
                .inflate(R.layout.dialog_device_lock_pwd_input, null);
        final SeparatedEditText editText = layout.findViewById(R.id.dialog_device_lock_pwd_input_view);
        // When the input view reports a complete entry, the password is sent and the dialog
        // closed; partial changes are ignored.
        editText.setTextChangedListener(new SeparatedEditText.TextChangedListener() {
            @Override
            public void onTextComplete(CharSequence text) {
                unlockWithPassword(text.toString());
                if (dialog != null) dialog.dismiss();
            }

            @Override
            public void onTextChanged(CharSequence text) {

            }
        });
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.device_lock_nb_input_pwd);
        builder.customView(layout, false);
        builder.negativeText(R.string.cancel);
        // Dropping the listener on dismissal stops text events from the discarded view from firing
        // another unlock.
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                editText.setTextChangedListener(null);
            }
        });
        dialog = builder.build();
        dialog.show();
    }


    private void unlockWithPassword(String pwd) {
        // A password equal to this value is refused locally with a toast and never sent to the
        // lock.
        if (TextUtils.equals(pwd, "123456")) {
            showToast(R.string.device_lock_unlock_easy_pwd);
            return;
        }
        // The wait dialog is closed by dismissLoading in both callbacks below.
        showWaitDialog();
        // The plain password goes through api.encryptPwd before it leaves the app.
        api.unlock(deviceId, api.encryptPwd(pwd), "0", new ErrorToastCallback<NBLockUnlock.Recv>() {
            @Override
            public void onSuccess(NBLockUnlock.Recv data, int status, String msg) {
                dismissLoading();
                // A result of "0" means the lock accepted the password and opened.
                showToast(TextUtils.equals(data.getResult(), "0") ? R.string.device_lock_unlock_success : R.string.device_lock_nb_pwd_error);
            }

            @Override
            public void onFailure(int status, String msg) {
                super.onFailure(status, msg);
                dismissLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears pending callbacks on the views' handlers, including the 30-second stop posted by
        // startUnlockAnimation, so it cannot run after the screen is gone.
        controlButton.getHandler().removeCallbacksAndMessages(null);
        rippleBackground.getHandler().removeCallbacksAndMessages(null);
        FeedbackPlayer.getInstance().stopDoorbell();
        // api is null if the screen is destroyed before initData ran.
        if (api != null) api.removeAllCallbacks();
        super.onDestroy();
    }

    /**
     * Maps the lock's two-digit power code to a battery icon, for example "03" gives i = 2 and the
     * 60 icon; any code outside "01" to "04" shows the empty icon.
     */
    private void setPowerIcon(String level){
        int i = -1;
        switch (level) {
            case "01":
                i = 0;
                break;
            case "02":
                i = 1;
                break;
            case "03":
                i = 2;
                break;
            case "04":
                i = 3;
                break;
        }
        switch (i) {
            case 0:
                powerImage.setImageResource(R.drawable.ic_device_power_0);
                break;
            case 1:
                powerImage.setImageResource(R.drawable.ic_device_power_30);
                break;
            case 2:
                powerImage.setImageResource(R.drawable.ic_device_power_60);
                break;
            case 3:
                powerImage.setImageResource(R.drawable.ic_device_power_100);
                break;
            default:
                powerImage.setImageResource(R.drawable.ic_device_power_null);
                break;
        }
    }

    /**
     * Codes "02" to "05" pick the signal icon with the same suffix, for example "04" gives i = 2
     * and signal_04; "01" and any unknown code fall to signal_01.
     */
    private void setSignalIcon(String level){
        int i = -1;
        switch (level) {
            case "02":
                i = 0;
                break;
            case "03":
                i = 1;
                break;
            case "04":
                i = 2;
                break;
            case "05":
                i = 3;
                break;
        }
        switch (i) {
            case 0:
                signalImage.setImageResource(R.drawable.ic_device_lock_signal_02);
                break;
            case 1:
                signalImage.setImageResource(R.drawable.ic_device_lock_signal_03);
                break;
            case 2:
                signalImage.setImageResource(R.drawable.ic_device_lock_signal_04);
                break;
            case 3:
                signalImage.setImageResource(R.drawable.ic_device_lock_signal_05);
                break;
            default:
                signalImage.setImageResource(R.drawable.ic_device_lock_signal_01);
                break;
        }

    }

    /**
     * Both "0000" and "0" count as no alarm; any other code, such as "0001", switches the warning
     * text to the active warn_1 icon.
     */
    private void setWarnIcon(String warnCode){
        boolean warn = false;
        switch (warnCode) {
            case "0000":
                break;
            case "0":
                break;
            default:
                warn = true;
                break;
        }
        warnText.setCompoundDrawables(null, ContextCompat.getDrawable(this, warn ? R.drawable.ic_device_lock_warn_1 : R.drawable.ic_device_lock_warn), null, null);
    }

}
