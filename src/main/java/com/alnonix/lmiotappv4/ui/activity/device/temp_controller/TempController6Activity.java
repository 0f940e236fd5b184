/*
 * Specializes the shared temperature controller screen, letting the device's app subtype decide
 * which menu options appear. showPopupMenu builds the mode or wind speed menu on demand. Each
 * choice sends a control command, then passes a DeviceStateRecv holding only that field to
 * refreshUi. Modes 3, 7 and 8 show coolTemp as the set point and mode 4 shows heatTemp.
 * setModelView and updateSettingTemp both copy the matching value into settingTemp and move the
 * clamped seek bar. deviceSubtype is only filled in by initData, so the subtype checks read it as
 * null before then.
 */
package com.alnonix.lmiotappv4.ui.activity.device.temp_controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.xw.repo.BubbleConfigBuilder;

public class TempController6Activity extends TempControllerActivity {

    /**
     * Resolved from deviceType in initData; while null, isThermostat3 returns false and the
     * thermostat_11 check never matches.
     */
    private String deviceSubtype;

    /**
     * The extras go under the keys "deviceId" and "deviceType", and the code that reads them must
     * use the same keys.
     */
    public static void start(@NonNull Context context,@NonNull String deviceId,
                             @NonNull String deviceType) {
        Intent intent = new Intent(context, TempController6Activity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    /**
     * Item ids 0 to 3 stand for mode codes 3, 4, 7 and 8, and each id is also its sort order, so
     * thermostat_3 sees only the first two.
     */
    private void showModeMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenu().add(0, 0, 0, "制冷");
        popupMenu.getMenu().add(0, 1, 1, "制热");
        if (!isThermostat3()) {
            //thermostat_3不提供通风和除湿模式
            popupMenu.getMenu().add(0, 2, 2, "通风");
            popupMenu.getMenu().add(0, 3, 3, "除湿");
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A fresh DeviceStateRecv carries only the new model, so refreshUi updates the
                // mode without waiting for a device report.
                DeviceStateRecv dsr = new DeviceStateRecv();
                switch (item.getItemId()) {
                    case 0: {//制冷
                        sendControl("model", "3");
                        dsr.setModel("3");
                        TempController6Activity.this.refreshUi(dsr);
                        break;
                    }
                    case 1: {//制热
                        sendControl("model", "4");
                        dsr.setModel("4");
                        TempController6Activity.this.refreshUi(dsr);
                        break;
                    }
                    case 2: {
                        //编码7为通风
                        sendControl("model", "7");
                        dsr.setModel("7");
                        TempController6Activity.this.refreshUi(dsr);
                        break;
                    }
                    case 3: {
                        sendControl("model", "8");
                        dsr.setModel("8");
                        TempController6Activity.this.refreshUi(dsr);
                        break;
                    }
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void showLevelMenu(View v) {
        // The block applies only to this exact device type while the mode is "8"; other types may
        // still pick a speed in mode 8.
        if (TextUtils.equals(deviceType, "0300WK_00FFFF05_1") && TextUtils.equals(modelCode, "8")) {
            //该设备类型除湿时，不允许设置风速
            showToast("除湿模式下无法设置风速");
            return;
        }

        PopupMenu popupMenu = new PopupMenu(this, v);
        // The fallback item ids 4 to 7 do not overlap the mode ids 0 to 3. Both default and
        // queried items go to windSpeedMenuItemClickListener.
        if (TextUtils.isEmpty(windSpeedSeq)) {
            //没有查询到设备风速时使用默认风速
            popupMenu.getMenu().add(0, 4, 0, "低");
            popupMenu.getMenu().add(0, 5, 1, "中");
            popupMenu.getMenu().add(0, 6, 2, "高");
            if (isThermostat3()) {
                //thermostat_3支持自动风速
                popupMenu.getMenu().add(0, 7, 3, "自动");
            }
        } else {
            addWindSpeedItems(popupMenu);
        }
        popupMenu.setOnMenuItemClickListener(windSpeedMenuItemClickListener);
        popupMenu.show();
    }

    private boolean isThermostat3() {
        return TextUtils.equals(deviceSubtype, "thermostat_3");
    }

    private void refreshSeekBar() {
        // Clamps to the inherited minTemp/maxTemp range; for example a settingTemp of 35 with
        // maxTemp 32 puts the bar at 32.
        int estimatedTemp = settingTemp;
        if (estimatedTemp < minTemp) {
            estimatedTemp = minTemp;
        }
        if (estimatedTemp > maxTemp) {
            estimatedTemp = maxTemp;
        }
        tempSeekBar.setProgress(estimatedTemp);
    }

    private void refreshTemperature() {
        // Any other mode code leaves settingTemp unchanged but still redraws the text and the bar.
        if (equalsValue(modelCode, "3") || equalsValue(modelCode, "7") ||
                equalsValue(modelCode, "8")) {
            settingTemp = coolTemp;
        } else if (equalsValue(modelCode, "4")) {
            settingTemp = heatTemp;
        }
        setTempText.setText(String.valueOf(settingTemp));
        refreshSeekBar();
    }

    @Override
    protected void setModelView(String modelCode) {
        // An empty code returns before it is stored, so the previous mode stays. An unknown
        // non-empty code is stored and refreshes the temperature but keeps the old icon and label.
        if (TextUtils.isEmpty(modelCode)) return;

        this.modelCode = modelCode;
        switch (modelCode) {
            case "3":
                modeButton.setImageResource(R.drawable.ic_infrared_air_cold);
                modeText.setText("制冷");
                break;
            case "4":
                modeButton.setImageResource(R.drawable.ic_device_air_heat);
                modeText.setText("制热");
                break;
            case "7":
                //通风模式为7
                modeButton.setImageResource(R.drawable.ic_device_logo_sensor_air);
                modeText.setText("通风");
                break;
            case "8":
                modeButton.setImageResource(R.drawable.ic_device_air_dry);
                modeText.setText("除湿");
                break;
        }
        refreshTemperature();
    }

    @Override
    protected boolean isTempAdjustBlocked() {
        //送风和除湿模式下不能调节温度
        if (TextUtils.equals(modelCode, "7") || TextUtils.equals(modelCode, "8")) {
            // Each call also enables or disables the seek bar, so checking the block keeps the bar
            // in step with the mode.
            showToast(R.string.device_air_mode_can_not);
            tempSeekBar.setEnabled(false);
            return true;
        } else {
            tempSeekBar.setEnabled(true);
            return false;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // deviceType is read here, after super.initData has returned.
        deviceSubtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType);
        if (TextUtils.equals(deviceSubtype, "thermostat_11")) {
            //thermostat_11不显示风速调节
            windButton.setVisibility(View.GONE);
            windText.setVisibility(View.GONE);
        }
        BubbleConfigBuilder builder = tempSeekBar.getConfigBuilder();
        // This fixes the bar's scale at 16 to 32, while refreshSeekBar clamps against the separate
        // minTemp/maxTemp fields.
        builder.min(16.0F);
        builder.max(32.0F);
        builder.build();
    }

    @Override
    protected void showPopupMenu(int viewId, View v) {
        // viewId 0 opens the mode menu; every other value opens the wind speed menu.
        if (viewId == 0) {
            showModeMenu(v);
        } else {
            showLevelMenu(v);
        }
    }

    @Override
    protected void updateSettingTemp(DeviceStateRecv dsr) {

        String cool_temp = dsr.getCoolTemp();
        String heat_temp = dsr.getHeatTemp();
        // The flags record which of the two set points arrived in this particular update.
        boolean isSetCool = false, isSetHeat = false;

        if (!TextUtils.isEmpty(cool_temp)) {
            coolTemp = parseTemp(cool_temp);
            isSetCool = true;
        }
        if (!TextUtils.isEmpty(heat_temp)) {
            heatTemp = parseTemp(heat_temp);
            isSetHeat = true;
        }
        if (equalsValue(modelCode, "3") || equalsValue(modelCode, "7") ||
                equalsValue(modelCode, "8")) {
            // If the update lacks the set point for the current mode, the method returns before
            // redrawing. For example, heatTemp "26" in mode 3 stores heatTemp but leaves the
            // display alone.
            if (!isSetCool) return;
            settingTemp = coolTemp;
        } else if (equalsValue(modelCode, "4")) {
            if (!isSetHeat) return;
            settingTemp = heatTemp;
        }
        setTempText.setText(String.valueOf(settingTemp));
        refreshSeekBar();
    }

}
