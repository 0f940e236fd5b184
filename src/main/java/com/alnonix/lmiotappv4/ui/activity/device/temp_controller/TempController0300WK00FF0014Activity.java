/*
 * Drives a thermostat control screen whose layout and temperature rules depend on the subtype
 * looked up from the loaded device. When the device loads, initData hides controls for the
 * subtype, wires the listeners and API objects, and then fetchDeviceState reads the cooling and
 * heating capability flags and the per-mode temperature limits from the first state entry.
 * setModelView later uses those flags and limits to show or hide the temperature controls and to
 * set the seek bar range, and updateSettingTemp clamps reported temperatures to the same limits.
 * Temperature changes from the seek bar and from the plus and minus buttons all pass through
 * scheduleTempSend, which drops values outside the current mode's range before sending.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.util.ClickThrottle;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.xw.repo.BubbleConfigBuilder;
import com.xw.repo.BubbleSeekBar;

public class TempController0300WK00FF0014Activity extends TempControllerActivity {

    /**
     * 是否存在制冷功能
     */
    private boolean coolEnabled = true;
    /**
     * 是否存在制热功能
     */
    private boolean heatEnabled = true;
    /**
     * Filled in loadDevice's callback from the combined type and zone id; isThermostat14, 15 and
     * 16 compare against it, so all three are false until the device has loaded.
     */
    private String deviceSubtype;

    /**
     * Only the device id goes into the intent; deviceType is built later from the loaded device.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent intent = new Intent(context, TempController0300WK00FF0014Activity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initViews();

        subscribeDeviceStates();
        // Everything that depends on the device, including the click listeners and the deviceApi
        // that fetchDeviceState uses, is set inside this callback, so the controls stay unwired
        // until the device loads.
        loadDevice(deviceId, device -> {
            deviceName = device.getDeviceName();
            // The subtype lookup below relies on this deviceType+zoneId concatenation as the device
            // type.
            deviceType = device.getDeviceType() + device.getZoneId();
            iconView.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, device.getDeviceImg()));
            nameText.setText(deviceName);

            deviceSubtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType);
            // thermostat_15 loses the mode and fan controls; thermostat_16 loses the mode controls
            // and the temperature controls, which matches setModelView forcing it into fan mode
            // "7".
            if (isThermostat15()) {
                modeButton.setVisibility(View.GONE);
                modeText.setVisibility(View.GONE);
                windButton.setVisibility(View.GONE);
                windText.setVisibility(View.GONE);
            } else if (isThermostat16()) {
                modeButton.setVisibility(View.GONE);
                modeText.setVisibility(View.GONE);
                setControlsVisible(false);
            }

            decreaseText.setOnClickListener(this);
            increaseText.setOnClickListener(this);
            powerButton.setOnClickListener(this);
            modeButton.setOnClickListener(this);
            windButton.setOnClickListener(this);
            detailButton.setOnClickListener(this);
            tempSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                @Override
                public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                    // Only user drags update the text here; the setProgress calls in setModelView
                    // and updateSettingTemp set the text themselves.
                    if (fromUser) {
                        setTempText.setText(String.valueOf(progress));
                    }
                }

                @Override
                public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                }

                @Override
                public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                    // The seek bar's progress becomes settingTemp, which scheduleTempSend range
                    // checks and sends.
                    settingTemp = progress;
                    scheduleTempSend(String.valueOf(progress));
                }
            });

            // The API objects must exist before fetchDeviceState runs, because it calls deviceApi
            // directly.
            deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
            reportApi = new HostReportMsgApi();
            registerStateChange();
            fetchDeviceState();
        });
    }

    private boolean isThermostat14() {
        return "thermostat_14".equals(deviceSubtype);
    }

    /**
     * Reads modelCode as last written, so for thermostat_15 and thermostat_16 it reflects the mode
     * that setModelView forces; cool is "3" and heat is "4".
     */
    private boolean isCoolMode() {
        return "3".equals(modelCode);
    }

    private boolean isThermostat15() {
        return "thermostat_15".equals(deviceSubtype);
    }

    private boolean isThermostat16() {
        return "thermostat_16".equals(deviceSubtype);
    }

    private boolean isHeatMode() {
        return "4".equals(modelCode);
    }

    //============================ 温控器信息 ============================
    private int coolTempMax = 32;
    /**
     * Starting limits, used until fetchDeviceState replaces them; the second arguments passed to
     * parseIntOr there repeat these same numbers.
     */
    private int coolTempMin = 16;
    private int heatTempMax = 31;
    private int heatTempMin = 12;


    @Override
    protected void fetchDeviceState() {
        setLoading(true);
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv recv, int code, String msg) {
                setLoading(false);
                // An empty state list leaves flags and limits untouched.
                if (recv.getStateList() == null || recv.getStateList().isEmpty()) {
                    return;
                }
                // Only the first entry of the state list is read; any others are ignored.
                DeviceState.State state = recv.getStateList().get(0);
                final String rssi = String.valueOf(state.getRssi());
                DeviceSyncManager.updateRssi(deviceId, rssi);
                windSpeedSeq = state.getWindSpeedSeq();
                airModeType = state.getAirModeType();
                coolHeatType = state.getCoolHeatType();

                // For thermostat_14, an empty air mode type hides the mode button and its label.
                if (isThermostat14()) {
                    if (TextUtils.isEmpty(airModeType)) {
                        modeButton.setVisibility(View.GONE);
                        modeText.setVisibility(View.GONE);
                    }
                }
                // Maps coolHeatType to the capability flags: empty disables both, "0" means cool
                // only, "2" means heat only, and any other value, such as "1", enables both.
                if (TextUtils.isEmpty(coolHeatType)) {
                    coolEnabled = false;
                    heatEnabled = false;
                } else {
                    if (TextUtils.equals(coolHeatType, "0")) {
                        coolEnabled = true;
                        heatEnabled = false;
                    } else if (TextUtils.equals(coolHeatType, "2")) {
                        coolEnabled = false;
                        heatEnabled = true;
                    } else {
                        coolEnabled = true;
                        heatEnabled = true;
                    }
                }

                // Each limit is replaced from the reported state, and the second argument matches
                // the field's starting value.
                coolTempMax = parseIntOr(state.getCoolTempMax(), 32);
                coolTempMin = parseIntOr(state.getCoolTempMin(), 16);
                heatTempMax = parseIntOr(state.getHeatTempMax(), 31);
                heatTempMin = parseIntOr(state.getHeatTempMin(), 12);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                setLoading(false);
            }
        });
    }

    //============================ 界面刷新 ============================

    @Override
    protected void setModelView(String modelCode) {
        // The subtype overrides the reported mode: thermostat_15 always shows heat "4" and
        // thermostat_16 always shows fan "7". The result is written to modelCode, so isCoolMode
        // and isHeatMode follow it.
        if (TextUtils.isEmpty(modelCode)) return;
        final String tempModel;
        if (isThermostat15()) {
            tempModel = "4";
        } else if (isThermostat16()) {
            tempModel = "7";
        } else {
            tempModel = modelCode;
        }

        this.modelCode = tempModel;
        // Codes other than 3, 4, 7 and 8 leave the mode icon and text as they were.
        switch (tempModel) {
            case "3": {
                modeButton.setImageResource(R.drawable.ic_infrared_air_cold);
                modeText.setText("制冷");
                break;
            }
            case "4": {
                // 制热模式
                modeButton.setImageResource(R.drawable.ic_device_air_heat);
                modeText.setText("制热");
                break;
            }
            case "7": {
                // 送风模式
                modeButton.setImageResource(R.drawable.ic_device_logo_sensor_air);
                modeText.setText("送风");
                break;
            }
            case "8": {
                // 除湿模式
                modeButton.setImageResource(R.drawable.ic_device_air_dry);
                modeText.setText("除湿");
                break;
            }
        }

        // For thermostat_14, the fan controls hide only in dry mode "8" and reappear for every
        // other mode; other subtypes are not affected here.
        if ("8".equals(tempModel) && isThermostat14()) {
            windButton.setVisibility(View.INVISIBLE);
            windText.setVisibility(View.INVISIBLE);
        } else if (!"8".equals(tempModel) && isThermostat14()) {
            windButton.setVisibility(View.VISIBLE);
            windText.setVisibility(View.VISIBLE);
        }

        // In cool or heat mode, the temperature controls show only if the device supports that
        // mode, and the seek bar range is rebuilt from that mode's limits. Fan, dry and unknown
        // modes hide the controls.
        if (isCoolMode()) {
            setControlsVisible(coolEnabled);

            setTempText.setText(String.valueOf(coolTemp));
            tempSeekBar.setProgress(coolTemp);
            settingTemp = coolTemp;

            BubbleConfigBuilder coolConfig = tempSeekBar.getConfigBuilder();
            coolConfig.min(coolTempMin);
            coolConfig.max(coolTempMax);
            coolConfig.build();
        } else if (isHeatMode()) {
            setControlsVisible(heatEnabled);

            setTempText.setText(String.valueOf(heatTemp));
            tempSeekBar.setProgress(heatTemp);
            settingTemp = heatTemp;

            BubbleConfigBuilder heatConfig = tempSeekBar.getConfigBuilder();
            heatConfig.min(heatTempMin);
            heatConfig.max(heatTempMax);
            heatConfig.build();
        } else {
            setControlsVisible(false);
        }
    }

    @Override
    protected void setWindSpeedView(String windCode) {

        // A null code resets the icon and clears the label, unlike the default branch below, which
        // keeps the previous label.
        if (windCode == null) {
            windButton.setImageResource(R.drawable.ic_device_air_fan_speed_0);
            windText.setText("");
            return;
        }
        // When the device is off, any code becomes "", which falls into the default branch: the
        // icon goes to speed 0 and the old label stays.
        windCode = isPoweredOn ? windCode : "";

        CharSequence windOld = windText.getText();
        switch (windCode) {
            case "1": {
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_1);
                windText.setText("低");
                break;
            }
            case "2": {
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_2);
                windText.setText("中");
                break;
            }
            case "3": {
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_3);
                windText.setText("高");
                break;
            }
            case "4": {
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_3);
                windText.setText("开");
                break;
            }
            case "5": {
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_auto);
                windText.setText("自动");
                break;
            }
            // Unrecognised codes, including the "-1" and "--" sent by updatePowerState, reset the
            // icon but keep whatever label was shown.
            default: {
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_0);
                if (windOld != null) {
                    windText.setText(windOld);
                } else {
                    windText.setText("");
                }
            }
        }
    }

    @Override
    protected void updatePowerState(DeviceStateRecv stateRecv) {
        String onoff = stateRecv.getOnOrOff();
        // Falls back to getStatus when getOnOrOff is empty, and ignores the message if both are
        // empty; only the exact string "on" counts as powered on.
        onoff = TextUtils.isEmpty(onoff) ? stateRecv.getStatus() : onoff;
        if (TextUtils.isEmpty(onoff)) return;

        isPoweredOn = TextUtils.equals(onoff, "on");
        // 加载设备信息
        if (isPoweredOn && !stateFetched) {
            // stateFetched is set to isPoweredOn at the end of this method, so it becomes false
            // whenever the device is off, and each transition from off to on fetches the full
            // state again.
            fetchDeviceState();
        }

        // 更新UI图标状态
        final int tintColor = isPoweredOn ? primaryColor : ContextCompat.getColor(this, R.color.gray);
        setTempText.setTextColor(tintColor);
        tempUnitText.setTextColor(tintColor);
        powerText.setText(isPoweredOn ? "开" : "关");
        ImageViewCompat.setImageTintList(tempIconView, ColorStateList.valueOf(tintColor));

        // 设置按钮颜色
        final int iconTintColor = ContextCompat.getColor(this, isPoweredOn ? R.color.origin : R.color.gray);
        ImageViewCompat.setImageTintList(powerButton, ColorStateList.valueOf(iconTintColor));
        ImageViewCompat.setImageTintList(modeButton, ColorStateList.valueOf(iconTintColor));
        if (!isPoweredOn) {
            setWindSpeedView("-1");
        } else {
            setWindSpeedView("--");
        }

        // 控制灰显
        tempSeekBar.setEnabled(isPoweredOn);
        stateText.setText(isPoweredOn ? "设备开启中" : "设备关闭");

        stateFetched = isPoweredOn;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden temperature controls keep their space in the
     * layout.
     */
    private void setControlsVisible(boolean visible) {
        tempIconView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        setTempText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        tempUnitText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        decreaseText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        tempSeekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        increaseText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    //============================= 设备控制 =============================
    @Override
    protected void scheduleTempSend(final String value) {

        // Any mode other than cool uses the heat limits and writes heatTemp. Example in cool mode
        // with limits 16 to 32: a settingTemp of 15 or 33 returns without sending, while 20 sets
        // coolTemp to 20 and sends cool_temp.
        final int control_max = isCoolMode() ? coolTempMax : heatTempMax;
        final int control_min = isCoolMode() ? coolTempMin : heatTempMin;

        // The range check reads settingTemp, but the string value is what gets sent, so callers
        // set settingTemp to the same number before calling.
        if (settingTemp < control_min) {
            return;
        }
        if (settingTemp > control_max) {
            return;
        }

        if (isCoolMode()) {
            coolTemp = settingTemp;
        } else {
            heatTemp = settingTemp;
        }

        sendControl(isCoolMode() ? "cool_temp" : "heat_temp", value);
    }

    //============================= 点击事件 ===============================
    @Override
    public void onClick(View v) {
        // Power, detail and background clicks work whatever the power state; every control below
        // is blocked with a toast while the device is off.
        if (v.getId() == R.id.device_temp_control_ib_1) {
            sendControl("onoff", isPoweredOn ? "off" : "on");
            return;
        }
        if (v.getId() == R.id.device_temp_control_detail_btn) {
            // 点击了详情
            startDetailForResult(nameText);
            return;
        }
        if (v.getId() == R.id.device_temp_control_container) {
            // 点击了背景
            onBackPressed();
            return;
        }

        if (!isPoweredOn) {
            showToast("设备已关闭，无法控制");
            return;
        }

        if (v.getId() == R.id.device_temp_control_temp_control_l_tv) {
            // 温度减
            if (ClickThrottle.isRapidClick(v, 1000L)) return;
            // Step, try, then reset from the stored temperature. If the step is out of range, for
            // example 16 to 15 with a minimum of 16, scheduleTempSend rejects it and settingTemp
            // goes back to 16. If it is accepted, coolTemp or heatTemp already holds the new
            // value.
            settingTemp--;
            scheduleTempSend(String.valueOf(settingTemp));
            settingTemp = isCoolMode() ? coolTemp : heatTemp;
            return;
        }

        if (v.getId() == R.id.device_temp_control_temp_control_r_tv) {
            // 温度加
            if (ClickThrottle.isRapidClick(v, 1000L)) return;
            settingTemp++;
            scheduleTempSend(String.valueOf(settingTemp));
            settingTemp = isCoolMode() ? coolTemp : heatTemp;
            return;
        }

        // ib_2 opens the mode menu (index 0), and ib_3 opens the fan menu (index 1), which
        // showPopupMenu passes to the base class.
        if (v.getId() == R.id.device_temp_control_ib_2) {
            showPopupMenu(0, v);
            return;
        }
        if (v.getId() == R.id.device_temp_control_ib_3) {
            showPopupMenu(1, v);
            return;
        }

    }

    /**
     * @param menuSeq 菜单列表,$0.model; $1.风速
     */
    @Override
    protected void showPopupMenu(int menuSeq, View area) {
        // Menu item ids 0 to 3 map to the mode codes 3 (cool), 4 (heat), 7 (fan) and 8 (dry).
        if (menuSeq == 0) {
            PopupMenu popupMenu = new PopupMenu(this, area);
            popupMenu.getMenu().add(0, 0, 0, "制冷");
            popupMenu.getMenu().add(0, 1, 1, "制热");
            popupMenu.getMenu().add(0, 2, 2, "送风");
            popupMenu.getMenu().add(0, 3, 3, "除湿");
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A local state message carrying only the chosen mode is passed to refreshUi,
                    // so the UI is refreshed from the chosen mode at the same time as the command
                    // is sent.
                    DeviceStateRecv stateRecv = new DeviceStateRecv();
                    switch (item.getItemId()) {
                        case 0: {
                            sendControl("model", "3");
                            stateRecv.setModel("3");
                            break;
                        }
                        case 1: {
                            sendControl("model", "4");
                            stateRecv.setModel("4");
                            break;
                        }
                        case 2: {
                            sendControl("model", "7");
                            stateRecv.setModel("7");
                            break;
                        }
                        case 3: {
                            sendControl("model", "8");
                            stateRecv.setModel("8");
                            break;
                        }
                        default:
                            break;
                    }
                    refreshUi(stateRecv);
                    return true;
                }
            });
            popupMenu.show();
        } else {
            // Any menu index other than 0 is passed to the base class.
            super.showPopupMenu(menuSeq, area);
        }
    }


    //============================= 设备状态UI刷新 =============================

    /**
     * 刷新设备UI
     *
     * @param recv 状态消息
     */
    @Override
    protected void updateSettingTemp(DeviceStateRecv recv) {
        // 冷
        if (!TextUtils.isEmpty(recv.getCoolTemp())) {
            // Reported temperatures are clamped to the current limits. For example, a cool
            // temperature of 35 with a maximum of 32 becomes 32, and 10 with a minimum of 16
            // becomes 16. An empty value leaves the stored temperature unchanged.
            coolTemp = parseTemp(recv.getCoolTemp());
            if (coolTemp > coolTempMax) coolTemp = coolTempMax;
            if (coolTemp < coolTempMin) coolTemp = coolTempMin;
        }
        // 热
        if (!TextUtils.isEmpty(recv.getHeatTemp())) {
            heatTemp = parseTemp(recv.getHeatTemp());
            if (heatTemp > heatTempMax) heatTemp = heatTempMax;
            if (heatTemp < heatTempMin) heatTemp = heatTempMin;
        }
        // thermostat_14 shows the temperature for its current mode, and thermostat_15 always shows
        // heatTemp and sets modelCode to "1". Other subtypes keep settingTemp as it was.
        if (isThermostat14()) {
            if (isCoolMode()) {
                // 制冷模式
                settingTemp = coolTemp;
            } else if (isHeatMode()) {
                settingTemp = heatTemp;
            }
        } else if (isThermostat15()) {
            settingTemp = heatTemp;
            modelCode = "1";
        }
        setTempText.setText(String.valueOf(settingTemp));
        tempSeekBar.setProgress(settingTemp);
    }
}
