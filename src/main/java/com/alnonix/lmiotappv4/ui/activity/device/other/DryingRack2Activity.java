/*
 * Extends the drying rack screen with a whole-unit power button and trims the function buttons by
 * device subtype. After the device detail loads, it wires the inherited click handlers plus the
 * power button, builds the MQTT API and queries the state. Motor and function taps send a command
 * and update their own buttons at once. Function taps do this by feeding a one-field
 * DeviceStateRecv back through refreshUi. The power button changes only when a reported state
 * carries onoff.
 */
package com.alnonix.lmiotappv4.ui.activity.device.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;

import io.reactivex.functions.Consumer;

public class DryingRack2Activity extends DryingRackActivity {
    /**
     * Power button whose selected flag mirrors the last reported onoff value.
     */
    private ImageButton controlButton;

    @Override
    protected void initData(Bundle savedInstanceState) {
        bindViews();

        controlButton = findView(R.id.activity_device_drying_rack_control_btn);
        TextView controlTitle = findView(R.id.activity_device_drying_rack_control_title);

        // Power controls are hidden in the parent layout's default state and are shown here only
        // for this screen.
        controlButton.setVisibility(View.VISIBLE);
        controlTitle.setVisibility(View.VISIBLE);

        subscribeDeviceStates();
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) {
                deviceName = deviceDetail.getDeviceName();
                deviceType = deviceDetail.getDeviceType() + deviceDetail.getZoneId();

                String subType = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType);
                // "clothesDryer_1" keeps only function 1 (lighting) and "clothesDryer_2" keeps
                // only function 2 (heating). Any other subtype leaves every function button as the
                // layout set it.
                switch (subType) {
                    case "clothesDryer_1":
                        fun1Btn.setVisibility(View.VISIBLE);
                        fun2Btn.setVisibility(View.GONE);
                        fun3Btn.setVisibility(View.GONE);
                        fun4Btn.setVisibility(View.GONE);

                        title1Tv.setVisibility(View.VISIBLE);
                        title2Tv.setVisibility(View.GONE);
                        title3Tv.setVisibility(View.GONE);
                        title4Tv.setVisibility(View.GONE);
                        break;
                    case "clothesDryer_2":
                        fun1Btn.setVisibility(View.GONE);
                        fun2Btn.setVisibility(View.VISIBLE);
                        fun3Btn.setVisibility(View.GONE);
                        fun4Btn.setVisibility(View.GONE);

                        title1Tv.setVisibility(View.GONE);
                        title2Tv.setVisibility(View.VISIBLE);
                        title3Tv.setVisibility(View.GONE);
                        title4Tv.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                nameTv.setText(deviceName);
                areaNameTv.setText(DeviceSyncManager.nullToEmpty(deviceDetail.getSecondaryAreaName()));

                bindClickListeners();
                controlButton.setOnClickListener(DryingRack2Activity.this);

                // Created before loadDeviceState runs, which sends through this API.
                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();

                registerStateChange();
                loadDeviceState();
            }
        });
    }

    @Override
    protected void refreshUi(DeviceStateRecv deviceStateRecv) {
        // Runs the parent's drawable setup, then applyState, before the power-button step that
        // this subclass adds.
        initDrawables();
        applyState(deviceStateRecv);
        // The power button shows the reported onoff, which decides what its next tap sends.
        if (!TextUtils.isEmpty(deviceStateRecv.getOnOrOff())) {
            controlButton.setSelected(TextUtils.equals(deviceStateRecv.getOnOrOff(), "on"));
        }
    }

    @Override
    public void onClick(View v) {
        // Fresh state object for each tap. Only the toggled field is filled, so refreshUi updates
        // just that button ahead of the device's report.
        DeviceStateRecv sendState = new DeviceStateRecv();
        switch (v.getId()) {
            case R.id.activity_device_drying_rack_container:
                onBackPressed();
                break;
            case R.id.activity_device_drying_rack_detail_btn:
                startDetailForResult(nameTv);
                break;
            case R.id.activity_device_drying_rack_up_tv:
                // The motor buttons are updated locally right after the command is sent, without
                // waiting for a report.
                controlDevice("motor", "rising");
                updateMotorButtons("rising");
                break;
            case R.id.activity_device_drying_rack_stop_tv:
                controlDevice("motor", "stop");
                updateMotorButtons("stop");
                break;
            case R.id.activity_device_drying_rack_down_tv:
                controlDevice("motor", "falling");
                updateMotorButtons("falling");
                break;
            case R.id.activity_device_drying_rack_fun_1:
                // 照明开关
                controlDevice("lighting", lightingOn ? "off" : "on");
                sendState.setLighting(lightingOn ? "off" : "on");
                refreshUi(sendState);
                break;
            case R.id.activity_device_drying_rack_fun_2:
                // 取暖开关
                controlDevice("heating", heatingOn ? "off" : "on");
                sendState.setHeating(heatingOn ? "off" : "on");
                refreshUi(sendState);
                break;
            case R.id.activity_device_drying_rack_fun_3:
                // 风干开关
                controlDevice("wind", windOn ? "off" : "on");
                sendState.setWind(windOn ? "off" : "on");
                refreshUi(sendState);
                break;
            case R.id.activity_device_drying_rack_fun_4:
                // 杀菌开关
                controlDevice("disinfection", disinfectionOn ? "off" : "on");
                sendState.setDisinfection(disinfectionOn ? "off" : "on");
                refreshUi(sendState);
                break;
            case R.id.activity_device_drying_rack_control_btn:
                // 整机开关
                controlDevice("onoff", controlButton.isSelected() ? "off" : "on");
                break;
        }
    }

    /**
     * Only the deviceId is passed, because deviceType is built from the loaded device detail.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent intent = new Intent(context, DryingRack2Activity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }
}
