/*
 * Drives a thermostat screen that offers only a power-off button and a three-state cycle button,
 * and hides every mode and temperature control at start. The wind button cycles the device's onoff
 * value among "01", "02" and "03"; the next step depends on thermostatType, which comes from the
 * device subtype. The power button sends "off". Each command is followed by refreshUi with the
 * same code, which updates the fan icon, label, state text and power tint and stores the code in
 * currentState, which the next toggle reads. Incoming state messages reach the same refreshUi
 * through their onoff value.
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
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

public class TempController2Activity extends TempControllerActivity {

    /**
     * The device type is added to the intent, but initData overwrites deviceType from the loaded
     * device.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent intent = new Intent(context, TempController2Activity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    /**
     * @param recv 状态消息, 状态码 $01 默认, $02 暂停, $03 开始/重启
     */
    @Override
    protected void refreshUi(DeviceStateRecv recv) {
        String pauseStart = recv.getOnOrOff();
        // Messages without an onoff value are ignored, so currentState changes only on an explicit
        // value.
        if (TextUtils.isEmpty(pauseStart)) return;
        refreshUi(pauseStart);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        initViews();

        // Shows off until a state arrives.
        powerText.setText("关");

        modeButton.setVisibility(View.GONE);
        modeText.setVisibility(View.GONE);

        decreaseText.setVisibility(View.GONE);
        tempSeekBar.setVisibility(View.GONE);
        increaseText.setVisibility(View.GONE);

        tempIconView.setVisibility(View.GONE);
        setTempText.setVisibility(View.GONE);
        tempUnitText.setVisibility(View.GONE);
        indoorTempText.setVisibility(View.GONE);

        subscribeDeviceStates();
        loadDevice(deviceId, device -> {
            deviceName = device.getDeviceName();
            deviceType = device.getDeviceType() + device.getZoneId();

            String deviceSubtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType);
            // Only thermostat_5 and thermostat_4 set thermostatType; any other subtype keeps 0,
            // which togglePower handles the same way as 4.
            if (TextUtils.equals(deviceSubtype, "thermostat_5")) {
                thermostatType = 5;
            } else if (TextUtils.equals(deviceSubtype, "thermostat_4")) {
                thermostatType = 4;
            }
            iconView.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, device.getDeviceImg()));
            nameText.setText(deviceName);

            // Power always sends "off" rather than toggling; the device is turned back on through
            // the wind button.
            powerButton.setOnClickListener(v -> {
                sendControl("onoff", "off");
                refreshUi("off");
            });
            windButton.setOnClickListener(v -> {
                togglePower();
            });
            detailButton.setOnClickListener(this);

            deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
            reportApi = new HostReportMsgApi();
            registerStateChange();
            fetchDeviceState();
        });
    }


    /**
     * 0 默认
     * 4: thermostat_4
     * 5: thermostat_5
     */
    private int thermostatType = 0;

    // 01：默认
    // 02：暂停
    // 03：开始
    private String currentState;

    /**
     * 切换状态
     */
    private void togglePower() {
        // 尚未收到状态时按默认处理
        switch (currentState == null ? "" : currentState) {
            // Cycle: null, "off" or any unknown state goes to "01"; "01" goes to "02", or straight
            // to "03" for thermostat_5; "02" goes to "03"; "03" falls to default and returns to
            // "01". So type 4 cycles 01, 02, 03, 01, and type 5 cycles 01, 03, 01.
            case "01":
                // 当前状态: 默认 -> 切换状态: 暂停
                sendControl("onoff", thermostatType == 5 ? "03" : "02");
                refreshUi(thermostatType == 5 ? "03" : "02");
                break;
            case "02":
                // 当前状态: 暂停 -> 切换状态: 开始/重启
                sendControl("onoff", "03");
                refreshUi("03");
                break;
            default:
                sendControl("onoff", "01");
                refreshUi("01");
                break;
        }
    }

    /**
     * 0: "off"未启动, 1: "01"默认, 2:"02"暂停, 3: "03"开始/重启
     *
     * @param powerStr 电源状态
     */
    protected void refreshUi(String powerStr) {
        // Only "off" tints the power button gray. Every other code, including unrecognised ones,
        // keeps primaryColor and reports the device as on, and unrecognised codes leave the fan
        // icon and label unchanged.
        int tintColor = primaryColor;
        String stateStr;
        switch (powerStr) {
            case "off":
                tintColor = ContextCompat.getColor(this, R.color.gray);
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_0);
                windText.setText("");
                stateStr = "设备关闭";
                break;
            case "01": {
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_1);
                windText.setText("低");
                stateStr = "设备开启中";
                break;
            }
            case "02": {
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_2);
                windText.setText("中");
                stateStr = "设备开启中";
                break;
            }
            case "03": {
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_3);
                windText.setText("高");
                stateStr = "设备开启中";
                break;
            }
            default:
                stateStr = "设备开启中";
                break;
        }
        stateText.setText(stateStr);
        ImageViewCompat.setImageTintList(powerButton,
                ColorStateList.valueOf(tintColor));
        // Stored last, so the next step in togglePower follows whichever code was shown, whether
        // it was sent locally or reported by the device.
        currentState = powerStr;
    }

}
