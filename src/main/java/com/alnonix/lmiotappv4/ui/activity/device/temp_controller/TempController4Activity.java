/*
 * Runs the control screen for a heat-only thermostat: the mode and wind controls are hidden, and
 * the user sets a heat temperature with the +/- buttons or a BubbleSeekBar. Once loadDevice
 * delivers the detail, listeners and APIs are wired and fetchDeviceState runs. That fetch replaces
 * the seek bar's range with the device's heat minimum and maximum and stores the signal strength.
 * targetTemp is the value shared by all inputs: button presses step it within minTemp..maxTemp, a
 * seek bar release sets it, and refreshUi resets it from each reported heat temperature. Button
 * presses update the screen locally through refreshUi, while the device's own reports reach it
 * through the base class.
 */
package com.alnonix.lmiotappv4.ui.activity.device.temp_controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.text.TextUtils;
import android.view.View;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.xw.repo.BubbleConfigBuilder;
import com.xw.repo.BubbleSeekBar;

import io.reactivex.functions.Consumer;

public class TempController4Activity extends TempControllerActivity implements BubbleSeekBar.OnProgressChangedListener {
    /**
     * The heat temperature this screen sets (its base class keeps settingTemp for the other
     * variants) and the control type it records once the device loads.
     */
    private int targetTemp = settingTemp;
    private String controlType;

    @Override
    protected void fetchDeviceState() {
        // Loading is cleared in both onSuccess and onFailure, so the indicator never stays on
        // after a reply.
        setLoading(true);
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv data, int resultCode, String message) {
                setLoading(false);
                // An empty or missing state list clears loading and changes nothing else.
                // Otherwise only the first state is used.
                if(data.getStateList() == null || data.getStateList().isEmpty())
                    return;

                DeviceState.State state = data.getStateList().get(0);
                try {
                    // maxTemp is assigned before minTemp is parsed. If the maximum parses and the
                    // minimum does not, the new maximum is kept, but the builder is not rebuilt,
                    // so the seek bar keeps its old range. A null value also ends in
                    // NumberFormatException here.
                    maxTemp = Integer.parseInt(state.getHeatTempMax());
                    minTemp = Integer.parseInt(state.getHeatTempMin());
                    BubbleConfigBuilder builder = tempSeekBar.getConfigBuilder();
                    builder.min(minTemp);
                    builder.max(maxTemp);
                    builder.build();
                } catch (NumberFormatException e) {
                    Logger.e(e, "getData");
                }
                // This sits outside the try, so the signal strength is stored even when the
                // temperature limits fail to parse.
                String rssi = String.valueOf(state.getRssi());
                DeviceSyncManager.updateRssi(deviceId, rssi);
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
        int vid = v.getId();

        // 返回按钮
        if (vid == R.id.device_temp_control_container) {
            onBackPressed();
            return;
        }

        // 详情页
        if (vid == R.id.device_temp_control_detail_btn) {
            startDetailForResult(nameText);
            return;
        }

        if (vid == R.id.device_temp_control_ib_1) {
            sendControl("onoff", isPoweredOn ? "off" : "on");
            return;
        }

        if (!isPoweredOn) {
            showToast("设备已关闭，无法控制");
            return;
        }

        // data carries only the new heat temperature, so the refreshUi call below updates the text
        // and seek bar without touching the power state.
        DeviceStateRecv data = new DeviceStateRecv();

        // 温度控制
        if (vid == R.id.device_temp_control_temp_control_l_tv) {

            // A blocked press returns before targetTemp changes, so no step is lost or sent.
            if (isTempAdjustBlocked()) return;

            targetTemp = targetTemp - 1;

            // The clamp keeps the value within range, but a command is still sent at the edge. For
            // example, with minTemp 5 and targetTemp 5, a press gives 4, is clamped back to 5, and
            // "heat_temp" "5" is sent again. The else branch pulls down a value left above a
            // maximum that a later fetch lowered.
            if (targetTemp < minTemp) {
                targetTemp = minTemp;
            } else if (targetTemp > maxTemp) {
                targetTemp = maxTemp;
            }

            // Buttons send through scheduleControl, while a seek bar release uses sendControl
            // directly.
            scheduleControl("heat_temp", String.valueOf(targetTemp));
            data.setHeatTemp(String.valueOf(targetTemp));
            refreshUi(data);
        } else if (vid == R.id.device_temp_control_temp_control_r_tv) {

            if (isTempAdjustBlocked()) return;

            targetTemp = targetTemp + 1;
            if (targetTemp > maxTemp) {
                targetTemp = maxTemp;
            } else if (targetTemp < minTemp) {
                targetTemp = minTemp;
            }

            scheduleControl("heat_temp", String.valueOf(targetTemp));
            data.setHeatTemp(String.valueOf(targetTemp));
            refreshUi(data);
        }
    }

    @Override
    protected void refreshUi(DeviceStateRecv data) {

        // This variant's reports may carry power as onOrOff; status is read only when onOrOff is
        // empty.
        String onOff = data.getOnOrOff();
        if (TextUtils.isEmpty(onOff)) {
            onOff = data.getStatus();
        }
        if (!TextUtils.isEmpty(onOff)) {
            isPoweredOn = TextUtils.equals(onOff, "on");
            if (isPoweredOn && !stateFetched) {
                fetchDeviceState();
            }
            // The temperature text, unit, +/- buttons and icon turn gray when the device is off.
            // The +/- buttons stay clickable, and onClick's isPoweredOn check blocks them instead.
            int color = isPoweredOn ? primaryColor : ContextCompat.getColor(this, R.color.gray);
            setTempText.setTextColor(color);
            tempUnitText.setTextColor(color);
            decreaseText.setTextColor(color);
            increaseText.setTextColor(color);
            ImageViewCompat.setImageTintList(tempIconView, ColorStateList.valueOf(color));
            int powerColor = ContextCompat.getColor(this, isPoweredOn ? R.color.origin : R.color.gray);
            ImageViewCompat.setImageTintList(powerButton, ColorStateList.valueOf(powerColor));
            // Disabling the seek bar while off is what keeps getProgressOnActionUp from sending,
            // since that callback does not check isPoweredOn.
            tempSeekBar.setEnabled(isPoweredOn);
            stateText.setText(isPoweredOn ? "设备开启中" : "设备关闭");
            stateFetched = isPoweredOn;
        }

        String indoorTemp = data.getIndoorTemp();
        if (!TextUtils.isEmpty(indoorTemp))
            indoorTempText.setText(String.format("室温：%s℃", TextUtils.isEmpty(indoorTemp) ? "0" : indoorTemp));

        String heatTemp = data.getHeatTemp();
        if (!TextUtils.isEmpty(heatTemp)) {
            // The text shows the reported value unclamped, while targetTemp and the seek bar are
            // clamped. For example, "35" with maxTemp 30 shows "35", sets targetTemp to 30 and
            // puts the bar at 30.
            setTempText.setText(heatTemp);
            targetTemp = parseTemp(heatTemp);

            if (targetTemp < minTemp) {
                targetTemp = minTemp;
            }

            if (targetTemp > maxTemp) {
                targetTemp = maxTemp;
            }

            tempSeekBar.setProgress(targetTemp);
        }
    }

    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent intent = new Intent(context, TempController4Activity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle extra) {
        initViews();

        modeButton.setVisibility(View.GONE);
        windButton.setVisibility(View.GONE);

        modeText.setVisibility(View.GONE);
        windText.setVisibility(View.GONE);

        // The range starts from the inherited minTemp and maxTemp; fetchDeviceState replaces it
        // with the device's limits once they arrive.
        BubbleConfigBuilder builder = tempSeekBar.getConfigBuilder();

        builder.min(minTemp);
        builder.max(maxTemp);

        builder.build();

        subscribeDeviceStates();

        // The power, detail, +/- and seek bar listeners and both APIs exist only after this
        // callback runs, so input before the device loads is ignored.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail detail) {

                TempController4Activity.this.deviceName = detail.getDeviceName();
                // deviceType is replaced by device type plus zone id, and that value picks the icon
                // below.
                TempController4Activity.this.deviceType = detail.getDeviceType() + detail.getZoneId();
                TempController4Activity.this.controlType = "4";
                TempController4Activity.this.iconView.setImageResource(
                        ResourceIconUtils.getDeviceIcon(TempController4Activity.this.deviceType, detail.getDeviceImg())
                );
                TempController4Activity.this.nameText.setText(TempController4Activity.this.deviceName);

                TempController4Activity.this.powerButton.setOnClickListener(TempController4Activity.this);
                TempController4Activity.this.detailButton.setOnClickListener(TempController4Activity.this);

                TempController4Activity.this.decreaseText.setOnClickListener(TempController4Activity.this);
                TempController4Activity.this.increaseText.setOnClickListener(TempController4Activity.this);
                TempController4Activity.this.tempSeekBar.setOnProgressChangedListener(TempController4Activity.this);

                TempController4Activity.this.deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());

                TempController4Activity.this.reportApi = new HostReportMsgApi();

                TempController4Activity.this.registerStateChange();
                TempController4Activity.this.fetchDeviceState();
            }
        });
    }

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        // Only drags by the user rewrite the text. Programmatic setProgress calls from refreshUi
        // skip this, because refreshUi has already set the text.
        if (fromUser) {
            setTempText.setText(String.valueOf(progress));
        }
    }

    @Override
    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        // The value is sent once, on release rather than on every progress step. Storing it in
        // targetTemp makes a following +/- press step from the dragged value.
        sendControl("heat_temp", String.valueOf(progress));
        targetTemp = progress;
    }

    @Override
    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
    }
}
