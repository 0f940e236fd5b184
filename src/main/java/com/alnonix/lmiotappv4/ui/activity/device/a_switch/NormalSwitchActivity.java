/*
 * Shows and controls a single switch, power controller or socket. initData binds the views and
 * loads the device record. The load callback fills the name, type and icon fields, then, only when
 * a host id exists, creates the device API, registers for changes and queries the state. Taps on
 * the control flip the view and send the new state. State reports for this device go through
 * updateState, which redraws the control and icon and, for metered devices, the electric readings.
 * The control button's tag ("on", "off" or empty) holds the displayed state that toggleSwitch
 * reads.
 */
package com.alnonix.lmiotappv4.ui.activity.device.a_switch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceIconChange;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;

/**
 * @desc 普通开关控制界面
 */

public class NormalSwitchActivity extends BaseDeviceActivity implements View.OnClickListener {

    protected ImageView deviceIcon;
    protected TextView nameText;
    protected ProgressBar stateProgressBar;
    protected TextView stateText;
    protected TextView msgText;
    protected FrameLayout controlLayout;
    protected ImageButton controlButton;

    /**
     * Kept so that updateState tints the latest icon; it is replaced whenever a DeviceIconChange
     * event arrives.
     */
    protected String iconCode;
    protected DeviceBaseApi deviceApi;

    /**
     * Decides which report field holds the on/off value and whether electric readings are shown.
     */
    protected String deviceType2;
    protected String deviceSubtype;
    /**
     * Defaults shown until a report carries a value; after that each field keeps the last
     * non-empty value it received.
     */
    private String powerConsumption = "0.00";
    private String voltage = "0";
    private String current = "0";
    private String realTimePower = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_switch_normal;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        deviceIcon = (ImageView) findView(R.id.device_switch_normal_icon_iv);
        nameText = (TextView) findView(R.id.device_switch_normal_name_tv);
        stateProgressBar = (ProgressBar) findView(R.id.device_switch_normal_state_pb);
        stateText = (TextView) findView(R.id.device_switch_normal_state_tv);
        msgText = (TextView) findView(R.id.device_switch_normal_msg_tv);
        controlLayout = (FrameLayout) findView(R.id.device_switch_normal_control_layout);
        controlButton = (ImageButton) findView(R.id.device_switch_normal_control_btn);
        // An empty tag means the state is still unknown; toggleSwitch treats anything but "on" as
        // off, so the first tap sends "on".
        controlButton.setTag("");
        Button detailButton = (Button) findView(R.id.device_switch_normal_detail_btn);
        findView(R.id.device_switch_normal_container).setOnClickListener(this);

        subscribeDeviceStates();
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail detail) {
                deviceName = detail.getDeviceName();
                // The type is joined with the zone id, and this combined string is what the type
                // utilities, icon lookup and every API call receive.
                deviceType = detail.getDeviceType() + detail.getZoneId();
                iconCode = detail.getDeviceImg();
                nameText.setText(deviceName);
                deviceType2 = DeviceTypeUtils.getInstant().getAppDeviceType(deviceType);
                deviceSubtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType);
                deviceIcon.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, detail.getDeviceImg()));

                // The control and detail listeners are attached only after the record loads, so a
                // tap cannot reach toggleSwitch before deviceType is set.
                controlLayout.setOnClickListener(NormalSwitchActivity.this);
                controlButton.setOnClickListener(NormalSwitchActivity.this);
                detailButton.setOnClickListener(NormalSwitchActivity.this);

                // With no host, deviceApi stays null, so toggleSwitch does nothing and no state
                // query or icon subscription is made.
                if (TextUtils.isEmpty(getHostId())) {
                    showToast(R.string.no_host);
                    return;
                }
                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();

                // Must follow the API creation, because queryDeviceState calls deviceApi directly.
                registerStateChange();
                queryDeviceState();
            }
        });
    }

    //================================= Logic =====================================
    private void queryDeviceState() {
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv response, int code, String message) {
                // Only the first entry's rssi is stored; the on/off display is driven by state
                // reports, not by this reply.
                if (response.getStateList() != null && !response.getStateList().isEmpty()) {
                    String rssi = String.valueOf(response.getStateList().get(0).getRssi());
                    DeviceSyncManager.updateRssi(deviceId, rssi);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // Hides the progress bar in case a toggle left it showing.
                setLoading(false);
            }
        });
    }

    private void toggleSwitch() {
        // No API exists when no host is configured
        if (deviceApi == null) {
            return;
        }
        String state = "";
        // Example: tag "on" sends "off"; tag "off" or "" sends "on".
        if (TextUtils.equals((String) controlButton.getTag(), "on")) {
            state = "off";
        } else {
            state = "on";
        }
        // The control flips at once, before the device confirms. The next state report for this
        // device corrects it through updateState, which also hides the progress bar. A failed
        // request flips the control back and hides the progress bar.
        updateControlView(TextUtils.equals(state, "on"));
        setLoading(true);
        // The flag passed is the state before the tap; sending "on" passes false, so a failure
        // restores the off look.
        deviceApi.controlDevice(deviceId, deviceType, state, controlCallback(!TextUtils.equals(state, "on")));
    }

    /**
     * Only failure is overridden; success leaves the optimistic view in place until a report
     * arrives.
     */
    private <T> ErrorToastCallback<T> controlCallback(final boolean wasOn) {
        return new ErrorToastCallback<T>() {
            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                updateControlView(wasOn);
                setLoading(false);
            }
        };
    }

    /**
     * The tag set here is the only record of the displayed state that toggleSwitch consults, so
     * every redraw must go through this method.
     */
    protected void updateControlView(boolean isOn) {
        controlLayout.setBackgroundResource(isOn ? R.drawable.shape_device_switch_control_on_bg :
                R.drawable.shape_device_switch_control_off_bg);
        controlLayout.setRotation(isOn ? 180 : 0);
        controlButton.setTag(isOn ? "on" : "off");
    }

    @Override
    protected void setLoading(boolean isLoading) {
        stateProgressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Bound to the DESTROY event so the subscription ends with the activity.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void registerStateChange() {
        super.registerStateChange();
        RxBus.getInstance().toObservable(DeviceIconChange.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<DeviceIconChange>() {
                    @Override
                    public void accept(DeviceIconChange event) {
                        iconCode = event.iconCode;
                        deviceIcon.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, event.iconCode));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "setData-DeviceIconChange");
                    }
                });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv state) {
        // Reports for other devices are dropped, so the control only reflects this deviceId.
        if (TextUtils.equals(state.getId(), deviceId)) {
            updateState(state);
        }
    }

    /**
     * The progress bar is hidden even when the type matches none of the branches and nothing else
     * changes.
     */
    private void updateState(DeviceStateRecv data) {
        setLoading(false);
        String state = null;
        // A switch or power controller reads onOrOff and shows readings with current only for the
        // "electric" subtype; a socket reads status and always shows readings without current.
        if (TextUtils.equals(deviceType2, "switch") || TextUtils.equals(deviceType2, "powerCtl")) {
            state = data.getOnOrOff();
            if (TextUtils.equals(deviceSubtype, "electric")) {
                updateElectricInfo(data, true);
            }
        } else if (TextUtils.equals(deviceType2, "socket")) {
            state = data.getStatus();
            updateElectricInfo(data, false);
        }

        // An empty or missing state leaves the control, text and icon as they were.
        if (!TextUtils.isEmpty(state)) {
            boolean isOn = TextUtils.equals(state, "on");
            updateControlView(isOn);
            stateText.setText(isOn ? R.string.device_normal_switch_state_turn_on :
                    R.string.device_normal_switch_state_turn_off);

            Drawable iconDrawable = getResources().getDrawable(ResourceIconUtils.getDeviceIcon(deviceType, iconCode));
            // Mutating the wrapped drawable keeps the tint from reaching other users of the same
            // icon resource.
            Drawable covered = DrawableCompat.wrap(iconDrawable).mutate();
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            // The attribute's resource id is used as a color resource, so colorPrimary must
            // resolve to a color reference rather than a literal.
            int color = typedValue.resourceId;
            DrawableCompat.setTint(covered, ContextCompat.getColor(this, isOn ? color : R.color.device_switch_control_off_bg));
            deviceIcon.setImageDrawable(covered);
        }
    }

    private void updateElectricInfo(DeviceStateRecv data, boolean isSwitch) {
        String powerConsumption = data.getElectricQuantity();
        if (!TextUtils.isEmpty(powerConsumption)) {
            // An unparseable value leaves power at 0, giving "0.00".
            int power = 0;
            try {
                power = Integer.parseInt(powerConsumption);
            } catch (NumberFormatException e) {
            }
            // The raw count is divided by 1000 and shown with two decimals; example: "1234" gives
            // 1.234, shown as "1.23".
            this.powerConsumption = new DecimalFormat("0.00").format(power * 1.0f / 1000);
        }
        String voltage = data.getRmsVoltage();
        if (!TextUtils.isEmpty(voltage)) {
            this.voltage = voltage;
        }

        String realTimePower = data.getRealTimePower();
        if (!TextUtils.isEmpty(realTimePower)) {
            this.realTimePower = realTimePower;
        }

        // Current is read and shown only for switch types, never for sockets.
        if (isSwitch) {
            String current = data.getCurrent();
            if (!TextUtils.isEmpty(current)) {
                this.current = current;
            }
        }

        // Lines go in order: consumption, voltage, current for switches only, and real-time power,
        // built from the stored fields rather than this report alone.
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append(getString(R.string.device_socket_power_consumption, this.powerConsumption));
        msgBuilder.append("\n");
        msgBuilder.append(getString(R.string.device_socket_voltage, this.voltage));
        msgBuilder.append("\n");
        if (isSwitch) {
            msgBuilder.append(getString(R.string.device_socket_current, this.current)).append("\n");
        }
        msgBuilder.append(getString(R.string.device_socket_real_time_power, this.realTimePower));
        msgText.setText(msgBuilder.toString());
        msgText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Tapping the outer container closes the screen; the detail button opens the detail
        // screen; both control views toggle.
        switch (v.getId()) {
            case R.id.device_switch_normal_container:
                onBackPressed();
                break;
            case R.id.device_switch_normal_detail_btn:
                startDetailForResult(nameText);
                break;
            case R.id.device_switch_normal_control_btn:
            case R.id.device_switch_normal_control_layout:
                toggleSwitch();
                break;
        }
    }

    //=================================  Lifecycle =====================================
    @Override
    protected void onDestroy() {
        // deviceApi is null when no host was configured, so the check avoids calling into a
        // missing API.
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    //================================= Static method =====================================

    /**
     * 界面跳转
     *
     * @param context
     * @param deviceId
     * @param deviceType
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        // The id and type travel as extras under the keys "deviceId" and "deviceType".
        Intent intent = new Intent(context, NormalSwitchActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }
}
