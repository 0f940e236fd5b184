/*
 * Shows a light device screen with an on/off button, a brightness seek bar and, for the
 * lightElectric subtype, energy readings. initData looks up the device, derives its subtype, wires
 * the controls, builds the device API and requests state. Commands go out through sendControl, and
 * reports for this device arrive in onDeviceStateChanged, which updates isOn and the button style,
 * the brightness text and bar, and the energy text. Bar positions run one below brightness
 * percents: position = brightness - 1.
 */
package com.alnonix.lmiotappv4.ui.activity.device.a_switch;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import java.text.DecimalFormat;

/**
 * 灯控制
 */
public class LightSwitchActivity extends BaseDeviceActivity implements View.OnClickListener {


    private ImageView iconIv;
    private TextView nameTv;
    private TextView stateTv;
    private TextView electricTv;

    private AppCompatSeekBar brightnessSeekBar;
    private ImageButton controlBtn;

    private DeviceBaseApi deviceApi;

    /**
     * 是否在系统中开
     */
    private boolean isOn;
    /**
     * 用户是否正在拖动滑动条
     */
    private boolean userSeeking;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_switch_light;
    }

    /**
     * Derived from the device type; "lightElectric" enables the energy readout.
     */
    private String deviceSubtype;
    /**
     * Readings persist across reports, so a report lacking a field keeps showing the last known
     * value.
     */
    private String powerText = "0.00";
    private String voltageText = "0";
    private String currentText = "0";
    private String realPowerText = "0";

    public static void startLightSwitch(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent intent = new Intent(context, LightSwitchActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        iconIv = (ImageView) findView(R.id.device_switch_light_icon_iv);
        nameTv = (TextView) findView(R.id.device_switch_light_name_tv);
        progressBar = (ProgressBar) findView(R.id.device_switch_light_state_pb);
        stateTv = (TextView) findView(R.id.device_switch_light_state_tv);
        electricTv = (TextView) findView(R.id.device_switch_light_electric_state_tv);
        brightnessSeekBar = (AppCompatSeekBar) findView(R.id.device_switch_light_control_sb);
        controlBtn = (ImageButton) findView(R.id.device_switch_light_control_btn);
        Button detailBtn = (Button) findView(R.id.device_switch_light_detail_btn);
        View container = findView(R.id.device_switch_light_container);
        container.setOnClickListener(this);
        subscribeDeviceStates();
        //查询设备
        loadDevice(deviceId, deviceDetail -> {
            deviceName = deviceDetail.getDeviceName();
            // The type used for the subtype, the icon and every MQTT call is rebuilt from the
            // detail's device type and zone id. This replaces the type passed in the intent.
            deviceType = deviceDetail.getDeviceType() + deviceDetail.getZoneId();
            deviceSubtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType);

            nameTv.setText(deviceName);
            // Brightness text reads 0 until a report arrives.
            stateTv.setText(getString(R.string.device_color_light_brightness, "0"));
            iconIv.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, deviceDetail.getDeviceImg()));

            brightnessSeekBar.setVisibility(View.VISIBLE);
            controlBtn.setOnClickListener(this);
            detailBtn.setOnClickListener(this);

            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Position 0 shows 1% and position 49 shows 50%, matching the offset used
                        // when sending.
                        String text = (progress + 1) + "%";
                        stateTv.setText(getString(R.string.device_color_light_brightness, text));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    userSeeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    userSeeking = false;
                    int p = seekBar.getProgress();
                    // Same offset when sending: position 49 sends "50".
                    p++;
                    sendControl(String.valueOf(p));
                }
            });

            // Click and seek listeners are attached in this same callback, so sendControl only
            // runs after deviceApi exists.
            deviceApi = new DeviceBaseApi(getMqttServer(),
                    getUserIdHash(), getHostId());
            reportApi = new HostReportMsgApi();
            registerStateChange();
            //开始请求设备状态
            requestDeviceState();
        });
    }

    private void requestDeviceState() {
        // Success only stores the first entry's signal strength; failure shows the error and
        // clears loading.
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv data, int code, String msg) {
                if (data.getStateList() != null && !data.getStateList().isEmpty()) {
                    //信号强度
                    String rssi = String.valueOf(data.getStateList().get(0).getRssi());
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_switch_light_container:
                onBackPressed();
                break;
            case R.id.device_switch_light_detail_btn:
                startDetailForResult(nameTv);
                break;
            case R.id.device_switch_light_control_btn:
                // The command flips the last reported state rather than any local toggle.
                sendControl(isOn ? "off" : "on");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    private void sendControl(@NonNull String command) {
        // Commands containing '#' are sent without showing loading; all others show it.
        if (!command.contains("#")) {
            setLoading(true);
        }
        // Loading is cleared by the next state report for this device, or when the command fails.
        deviceApi.controlDevice(deviceId, deviceType, command, controlCallback());
    }

    /**
     * Success does nothing; failure shows the error through the parent and clears loading.
     */
    private <T> ErrorToastCallback<T> controlCallback() {
        return new ErrorToastCallback<T>() {
            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                setLoading(false);
            }
        };
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv recv) {
        // Reports for other devices are ignored; any state other than "on" counts as off.
        if (TextUtils.equals(recv.getId(), deviceId)) {
            setLoading(false);
            String state = recv.getOnOrOff();
            if (TextUtils.isEmpty(state)) {
                state = recv.getStatus();
            }
            if (!TextUtils.isEmpty(state)) {
                isOn = TextUtils.equals(state, "on");
                controlBtn.setBackgroundResource(isOn ?
                        R.drawable.shape_device_switch_light_control_on_bg :
                        R.drawable.shape_device_switch_light_control_off_bg);
                ImageViewCompat.setImageTintList(controlBtn, ColorStateList.valueOf(isOn ?
                        ContextCompat.getColor(this, R.color.origin) :
                        ContextCompat.getColor(this, R.color.device_bg)));
            }
            String lumin = recv.getLumin();
            if (!TextUtils.isEmpty(lumin)) {
                String text = lumin + "%";
                stateTv.setText(getString(R.string.device_color_light_brightness, text));
                try {
                    // A report of 50 puts the bar at 49; a non-numeric value is logged while the
                    // text still shows it.
                    int p = Integer.parseInt(lumin);
                    if (!userSeeking) {
                        brightnessSeekBar.setProgress(p - 1);
                    }
                } catch (NumberFormatException ex) {
                    Logger.d(ex.toString());
                }
            }
            if (TextUtils.equals(deviceSubtype, "lightElectric")) {
                showElectricState(recv);
            }
        }
    }

    /**
     * 显示电耗状态
     */
    private void showElectricState(DeviceStateRecv recv) {
        // The raw integer is divided by 1000 with two decimals: "1234" gives "1.23"; an unparsable
        // value counts as 0, giving "0.00".
        String elect = recv.getElectricQuantity();
        if (!TextUtils.isEmpty(elect)) {
            int p = 0;
            try {
                p = Integer.parseInt(elect);
            } catch (NumberFormatException ex) {
            }
            powerText = new DecimalFormat("0.00").format(p / 1000f);
        }
        String voltage = recv.getRmsVoltage();
        if (!TextUtils.isEmpty(voltage)) {
            voltageText = voltage;
        }
        String realPower = recv.getRealTimePower();
        if (!TextUtils.isEmpty(realPower)) {
            realPowerText = realPower;
        }
        String current = recv.getCurrent();
        if (!TextUtils.isEmpty(current)) {
            currentText = current;
        }
        // Four lines, each built from the last known value of its reading.
        String text = getString(R.string.device_socket_power_consumption, powerText) + "\n"
                + getString(R.string.device_socket_voltage, voltageText) + "\n"
                + getString(R.string.device_socket_current, currentText) + "\n"
                + getString(R.string.device_socket_real_time_power, realPowerText);

        electricTv.setText(text);
        electricTv.setVisibility(View.VISIBLE);
    }
}
