/*
 * Runs an audible alarm screen built on the normal switch screen. A tap on the control button or
 * its layout sends either the stored warn mode or "off", and device state reports then redraw the
 * label, button and icon. After the device record loads, the API is built, state changes are
 * registered and one state query fetches the warn mode and signal strength. The query reply, a
 * returned activity result and the toggle all share the warnMode field, so switching on sends the
 * most recently learned mode.
 */
package com.alnonix.lmiotappv4.ui.activity.device.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.a_switch.NormalSwitchActivity;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import io.reactivex.functions.Consumer;

public class AudibleAlarmActivity extends NormalSwitchActivity {

    /**
     * Mode sent when switching on. It keeps "strobe-siren" until a state query or an activity
     * result replaces it.
     */
    private String warnMode = "strobe-siren";

    // Switching on sends the current warn mode instead of a plain "on"
    private void toggleSwitch() {
        // The button tag holds the last shown state. Only a tag of exactly "off" sends warnMode,
        // so the empty tag set in initData, or any other tag, sends "off".
        String switchStatus = TextUtils.equals((String) controlButton.getTag(), "off") ? warnMode : "off";
        // The control view changes before the reply arrives. The loading indicator stays up until
        // controlCallback hides it on success or failure.
        updateControlView(!TextUtils.equals(switchStatus, "off"));
        setLoading(true);
        deviceApi.controlDevice(deviceId, deviceType, switchStatus, controlCallback());
    }

    /**
     * Gives a callback for any reply type that runs the base handling and then hides the loading
     * indicator, however the request ends.
     */
    private <T> ErrorToastCallback<T> controlCallback() {
        return new ErrorToastCallback<T>() {
            @Override
            public void onSuccess(T t, int code, String msg) {
                super.onSuccess(t, code, msg);
                setLoading(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                setLoading(false);
            }
        };
    }

    /**
     * Asks for the state once. From the first entry of a non-empty list, it stores the warn mode
     * for later toggles and saves the RSSI as text for this device. An empty or missing list only
     * clears the loading indicator.
     */
    private void queryDeviceState() {
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv recv, int code, String msg) {
                setLoading(false);
                if (recv.getStateList() != null && !recv.getStateList().isEmpty()) {
                    DeviceState.State state = recv.getStateList().get(0);
                    warnMode = state.getWarnMode();
                    String rssi = String.valueOf(state.getRssi());
                    DeviceSyncManager.updateRssi(deviceId, rssi);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                setLoading(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent is ignored, and an empty "warn_mode" extra keeps the current
        // mode.
        if (data == null)
            return;
        String mode = data.getStringExtra("warn_mode");
        if (!TextUtils.isEmpty(mode)) {
            warnMode = mode;
        }
    }

    @Override
    public void onClick(View v) {
        // The button and its surrounding layout both toggle; every other id goes to the parent
        // handler.
        switch (v.getId()){
            case R.id.device_switch_normal_control_btn:
            case R.id.device_switch_normal_control_layout:
                toggleSwitch();
                break;

            default:
            super.onClick(v);
        }
    }

    /**
     * Maps each known mode to its display label and anything else to an empty string. A switch on
     * a String needs a non-null mode, which applyState checks before calling.
     */
    private String getWarnModeLabel(String mode) {
        switch (mode) {
            case "strobe":
                return "闪灯报警";

            case "siren":
                return "声音报警";

            case "strobe-siren":
                return "声光报警";

            case "demolish":
                return "被拆除";

            case "on":
                return "默认报警模式";

            default:
                return "";
        }
    }

    private void applyState(String mode) {
        setLoading(false);
        // An empty report only clears the loading indicator and leaves the text, button and icon
        // unchanged.
        if (TextUtils.isEmpty(mode)) {
            return;
        }
        boolean isOn = false;
        // Five modes count as on and show their label, and "off" shows the off text. Any other
        // value keeps the old text but is still drawn as off.
        switch (mode) {
            case "strobe":
            case "siren":
            case "strobe-siren":
            case "demolish":
            case "on":
                isOn = true;
                stateText.setText(getWarnModeLabel(mode));
                break;

            case "off":
                stateText.setText(R.string.device_normal_switch_state_turn_off);
                break;
        }
        updateControlView(isOn);
        // The icon is rebuilt from the type and icon code, then wrapped and mutated so the tint
        // applies to this copy. On uses the theme's colorPrimary resource; off uses the fixed off
        // color.
        Drawable icon = getResources().getDrawable(ResourceIconUtils.getDeviceIcon(deviceType, iconCode));
        icon = DrawableCompat.wrap(icon).mutate();
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
        DrawableCompat.setTint(icon, ContextCompat.getColor(this, isOn ? tv.resourceId : R.color.device_switch_control_off_bg));
        deviceIcon.setImageDrawable(icon);
    }

    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String type) {
        Intent starter = new Intent(context, AudibleAlarmActivity.class);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra("deviceType", type);
        context.startActivity(starter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        deviceIcon = findView(R.id.device_switch_normal_icon_iv);
        nameText = findView(R.id.device_switch_normal_name_tv);
        stateProgressBar = findView(R.id.device_switch_normal_state_pb);
        stateText = findView(R.id.device_switch_normal_state_tv);
        msgText = findView(R.id.device_switch_normal_msg_tv);
        controlLayout = findView(R.id.device_switch_normal_control_layout);
        controlButton = findView(R.id.device_switch_normal_control_btn);
        controlButton.setTag("");

        Button detailButton = findView(R.id.device_switch_normal_detail_btn);
        ConstraintLayout container = findView(R.id.device_switch_normal_container);

        subscribeDeviceStates();
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail d) throws Exception {
                deviceName = d.getDeviceName();
                // The API type joins the device type and zone id; for example, type "A" and zone 3
                // give "A3".
                deviceType = d.getDeviceType() + d.getZoneId();
                iconCode = d.getDeviceImg();
                nameText.setText(deviceName);

                deviceType2 = DeviceTypeUtils.getInstant().getAppDeviceType(deviceType);
                deviceIcon.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, d.getDeviceImg()));

                controlLayout.setOnClickListener(AudibleAlarmActivity.this);
                controlButton.setOnClickListener(AudibleAlarmActivity.this);
                detailButton.setOnClickListener(AudibleAlarmActivity.this);
                container.setOnClickListener(AudibleAlarmActivity.this);

                // With no host id, a toast is shown and deviceApi, state registration and the
                // state query are all skipped.
                if (TextUtils.isEmpty(getHostId())) {
                    showToast(R.string.no_host);
                    return;
                }
                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();

                registerStateChange();
                queryDeviceState();
            }
        });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv recv) {
        // Reports for other devices are ignored; a match passes its on/off field to applyState.
        if (TextUtils.equals(recv.getId(), deviceId)) {
            applyState(recv.getOnOrOff());
        }
    }
}
