/*
 * Runs the control screen for a temperature device that can only be switched on and off and
 * reports its indoor temperature. initData hides the mode, wind, seek bar and +/- controls and
 * shows the indoor reading in the large temperature text. Once loadDevice delivers the detail, it
 * wires only the power and detail buttons, builds the device and report APIs, registers for state
 * changes and fetches the state. refreshUi then applies the power status and indoor temperature
 * from each report.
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
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import io.reactivex.functions.Consumer;

public class TempController5Activity extends TempControllerActivity {

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 返回按钮
        if (id == R.id.device_temp_control_container) {
            onBackPressed();
            return;
        }

        // 详情页
        if (id == R.id.device_temp_control_detail_btn) {
            startDetailForResult(nameText);
            return;
        }

        // Only the power and detail buttons get this listener, so no powered-off check is needed:
        // power has to work in both states, and no other control is reachable.
        if (id == R.id.device_temp_control_ib_1) {
            sendControl("onoff", isPoweredOn ? "off" : "on");
        }
    }

    @Override
    protected void refreshUi(DeviceStateRecv data) {

        String onOff = data.getStatus();
        if (!TextUtils.isEmpty(onOff)) {
            isPoweredOn = TextUtils.equals(onOff, "on");
            // stateFetched ends up equal to isPoweredOn, so one full fetch runs per off-to-on
            // change. Repeated "on" reports do not fetch again, and an "off" clears the flag.
            if (isPoweredOn && !stateFetched) {
                fetchDeviceState();
            }
            int color = ContextCompat.getColor(this, isPoweredOn ? R.color.origin : R.color.gray);
            ImageViewCompat.setImageTintList(powerButton, ColorStateList.valueOf(color));
            // The mode button is tinted with the power colour even though initData hides it, and
            // the wind speed view gets the same off/on placeholders as the mode-capable variant.
            ImageViewCompat.setImageTintList(modeButton, ColorStateList.valueOf(color));
            if (!isPoweredOn)
                setWindSpeedView("-1");
            else
                setWindSpeedView("--");
            stateText.setText(isPoweredOn ? "设备开启中" : "设备关闭");
            stateFetched = isPoweredOn;
        }

        String indoorTemp = data.getIndoorTemp();
        // The indoor temperature fills the large set-temperature text because this variant has
        // nothing to set.
        if (!TextUtils.isEmpty(indoorTemp))
            setTempText.setText(TextUtils.isEmpty(indoorTemp) ? "0" : indoorTemp);
    }

    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent intent = new Intent(context, TempController5Activity.class);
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

        decreaseText.setVisibility(View.GONE);
        tempSeekBar.setVisibility(View.GONE);
        increaseText.setVisibility(View.GONE);

        // The label reads plain "室温" here, since the value itself appears in setTempText.
        indoorTempText.setText("室温");

        setTempText.setTextColor(primaryColor);
        tempUnitText.setTextColor(primaryColor);
        ImageViewCompat.setImageTintList(tempIconView, ColorStateList.valueOf(primaryColor));

        subscribeDeviceStates();

        // The listeners and both APIs are assigned only once the device detail arrives, so taps
        // before then have no effect.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail detail) {

                TempController5Activity.this.deviceName = detail.getDeviceName();
                // deviceType is replaced by device type plus zone id, and that value picks the icon
                // below.
                TempController5Activity.this.deviceType = detail.getDeviceType() + detail.getZoneId();
                TempController5Activity.this.iconView.setImageResource(
                        ResourceIconUtils.getDeviceIcon(TempController5Activity.this.deviceType, detail.getDeviceImg())
                );
                TempController5Activity.this.nameText.setText(TempController5Activity.this.deviceName);

                TempController5Activity.this.powerButton.setOnClickListener(TempController5Activity.this);
                TempController5Activity.this.detailButton.setOnClickListener(TempController5Activity.this);

                TempController5Activity.this.deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());

                TempController5Activity.this.reportApi = new HostReportMsgApi();

                TempController5Activity.this.registerStateChange();
                TempController5Activity.this.fetchDeviceState();
            }
        });
    }
}
