/*
 * Drives an air controller screen with its own layout: a power button, temperature down/up
 * buttons, four mode views and a three-step wind speed bar. initData binds the views first. Only
 * once loadDevice delivers the DeviceDetail does it attach the listeners, build the API objects
 * and fetch state. Each user action sends a command, then passes a partial DeviceStateRecv to the
 * overridden refreshUi. refreshUi updates power, indoor temperature, wind speed, mode and set
 * point, in that order. While the device is off, only the power button acts.
 */
package com.alnonix.lmiotappv4.ui.activity.device.temp_controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.xw.repo.BubbleConfigBuilder;
import com.xw.repo.BubbleSeekBar;

import io.reactivex.functions.Consumer;

public class TempController7Activity extends TempControllerActivity implements
        BubbleSeekBar.OnProgressChangedListener, View.OnClickListener {

    /**
     * These views are bound in initData and stay null until it runs.
     */
    private TextView areaText;
    private TextView indoorTempText;
    private TextView modeLabel;
    private TextView windLabel;
    private TextView settingTempText;
    private ImageButton powerButton;
    private DrawableTextView modeCoolView;
    private DrawableTextView modeHeatView;
    private DrawableTextView modeDryView;
    private DrawableTextView modeFanView;
    /**
     * Bar positions 0, 1 and 2 correspond to wind speed codes "1", "2" and "3" in both directions.
     */
    private BubbleSeekBar windSpeedBar;

    public static void start(@NonNull Context context, @NonNull String deviceId,
                             @NonNull String deviceType) {
        // The extras use the keys "deviceId" and "deviceType", the same ones the sibling
        // controller activity uses.
        Intent intent = new Intent(context, TempController7Activity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    private void refreshTemperatureSetting() {
        // Unlike the seek-bar variant, this updates only the set-point text. Any other mode keeps
        // settingTemp unchanged.
        if (equalsValue(modelCode, "3") || equalsValue(modelCode, "7") ||
                equalsValue(modelCode, "8")) {
            settingTemp = coolTemp;
        } else if (equalsValue(modelCode, "4")) {
            settingTemp = heatTemp;
        }
        settingTempText.setText(String.valueOf(settingTemp));
    }

    @Override
    protected boolean isTempAdjustBlocked() {
        //送风和除湿模式下不能调节温度
        if (TextUtils.equals(modelCode, "7") || TextUtils.equals(modelCode, "8")) {
            // This version shows the toast but has no temperature bar to disable.
            showToast(R.string.device_air_mode_can_not);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The power button is checked before the off guard so it still works while the device is
        // off. isPoweredOn itself changes only when refreshUi receives a power state.
        if (id == R.id.activity_device_air_controller_power_btn) {
            sendControl("onoff", isPoweredOn ? "off" : "on");
            return;
        }
        //如果关机，则不接受操作
        if (!isPoweredOn) {
            showToast("设备已关闭，无法控制");
            return;
        }

        // This holds only the single change made by this click, for refreshUi.
        DeviceStateRecv dsr = new DeviceStateRecv();

        if (id == R.id.activity_device_air_controller_temp_low_tv) {
            if (isTempAdjustBlocked()) {
                return;
            }
            // Decrements, then clamps to 16..32, so a settingTemp of 16 becomes 15 and then 16
            // again, and the same value is scheduled again. The upper clamp covers a value that
            // arrived out of range from the device.
            settingTemp--;
            if (settingTemp < 16) {
                settingTemp = 16;
            } else if (settingTemp > 32) {
                settingTemp = 32;
            }
            scheduleTempSend(String.valueOf(settingTemp));
            // The new value is written into the current mode's own set point. For example, 25
            // becomes 24 in mode 3, coolTemp becomes 24, and updateSettingTemp parses "24" back
            // for display. Modes 7 and 8 never get here, because isTempAdjustBlocked stops them.
            if (equalsValue(modelCode, "3")) {
                coolTemp = settingTemp;
                dsr.setCoolTemp(String.valueOf(coolTemp));
            } else if (equalsValue(modelCode, "4")) {
                heatTemp = settingTemp;
                dsr.setHeatTemp(String.valueOf(heatTemp));
            } else {
                dsr.setSettingTemp(String.valueOf(settingTemp));
            }

            refreshUi(dsr);
        } else if (id == R.id.activity_device_air_controller_temp_high_tv) {
            if (isTempAdjustBlocked()) {
                return;
            }
            // This mirrors the decrement: a settingTemp of 32 becomes 33, is clamped back to 32,
            // and is scheduled again.
            settingTemp++;
            if (settingTemp > 32) {
                settingTemp = 32;
            } else if (settingTemp < 16) {
                settingTemp = 16;
            }
            scheduleTempSend(String.valueOf(settingTemp));
            if (equalsValue(modelCode, "3")) {
                coolTemp = settingTemp;
                dsr.setCoolTemp(String.valueOf(coolTemp));
            } else if (equalsValue(modelCode, "4")) {
                heatTemp = settingTemp;
                dsr.setHeatTemp(String.valueOf(heatTemp));
            } else {
                dsr.setSettingTemp(String.valueOf(settingTemp));
            }
            refreshUi(dsr);
        } else if (id == R.id.activity_device_air_controller_mode_cool_tv) {
            // Each mode view sends its code (cool 3, heat 4, dry 8, fan 7). refreshUi then calls
            // setModelView, which picks the matching set point to show.
            sendControl("model", "3");
            dsr.setModel("3");
            refreshUi(dsr);
        } else if (id == R.id.activity_device_air_controller_mode_heat_tv) {
            sendControl("model", "4");
            dsr.setModel("4");
            refreshUi(dsr);
        } else if (id == R.id.activity_device_air_controller_mode_dry_tv) {
            sendControl("model", "8");
            dsr.setModel("8");
            refreshUi(dsr);
        } else if (id == R.id.activity_device_air_controller_mode_fan_tv) {
            sendControl("model", "7");
            dsr.setModel("7");
            refreshUi(dsr);
        }
    }

    @Override
    protected void setModelView(String modelCode) {
        // An empty code returns early. The bar is made visible on each call and hidden only for
        // mode 8. An unknown code gives a label with an empty mode name and leaves all four views
        // unchecked.
        if (TextUtils.isEmpty(modelCode)) return;
        this.modelCode = modelCode;
        String modeName = "";
        windSpeedBar.setVisibility(View.VISIBLE);
        switch (modelCode) {
            case "3":
                modeName = getString(R.string.device_air_cool);
                break;
            case "4":
                modeName = getString(R.string.device_air_heat);
                break;
            case "7":
                modeName = getString(R.string.device_air_fan);
                break;
            case "8":
                modeName = getString(R.string.device_air_dry);
                windSpeedBar.setVisibility(View.INVISIBLE);
                break;
        }
        modeLabel.setText(String.format("%s模式", modeName));
        setModeButtonChecked(modeCoolView, TextUtils.equals(modelCode, "3"));
        setModeButtonChecked(modeHeatView, TextUtils.equals(modelCode, "4"));
        setModeButtonChecked(modeDryView, TextUtils.equals(modelCode, "8"));
        setModeButtonChecked(modeFanView, TextUtils.equals(modelCode, "7"));

        refreshTemperatureSetting();
    }

    @Override
    protected void setWindSpeedView(String windSpeedCode) {
        // Any non-empty code other than "1" to "3" moves the bar to 0 and leaves the speed part of
        // the label empty.
        if (TextUtils.isEmpty(windSpeedCode)) return;
        String speedTitle = "";
        switch (windSpeedCode) {
            case "1": // 低风
                speedTitle = getString(R.string.device_air_fan_speed_low);
                windSpeedBar.setProgress(0.0F);
                break;
            case "2": //中风
                speedTitle = getString(R.string.device_air_fan_speed_mid);
                windSpeedBar.setProgress(1.0F);
                break;
            case "3": // 高风
                speedTitle = getString(R.string.device_air_fan_speed_high);
                windSpeedBar.setProgress(2.0F);
                break;
            default:
                windSpeedBar.setProgress(0.0F);
                break;
        }
        windLabel.setText(String.format("风力%s", speedTitle));
    }

    private void setModeButtonChecked(TextView modeView, boolean isSelected) {
        // Index 1 is the top compound drawable. It is tinted primaryColor when selected and the
        // off colour otherwise, then set back as the top drawable. A view without a top drawable
        // is left untouched.
        Drawable drawable = modeView.getCompoundDrawables()[1];
        if (drawable != null) {
            DrawableCompat.setTint(drawable, isSelected ? primaryColor :
                    ContextCompat.getColor(this, R.color.device_switch_control_off_bg));
            modeView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    @Override
    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float fProgress) {
        String windSpeedCode;
        // This reverses setWindSpeedView: position 1 becomes "2", position 2 becomes "3", and 0 or
        // any other position becomes "1".
        switch (progress) {
            case 1:
                windSpeedCode = "2";
                break;
            case 2:
                windSpeedCode = "3";
                break;
            default:
                windSpeedCode = "1";
                break;
        }
        sendControl("wind_speed", windSpeedCode);
        DeviceStateRecv dsr = new DeviceStateRecv();
        dsr.setWindSpeed(windSpeedCode);
        refreshUi(dsr);
    }

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

    }

    @Override
    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

    }

    @Override
    protected void refreshUi(DeviceStateRecv dsr) {
        // Power comes from onOrOff, falling back to status. If both are empty, the power state and
        // its controls are left as they were.
        String targetState = dsr.getOnOrOff();
        if (TextUtils.isEmpty(targetState)) {
            targetState = dsr.getStatus();
        }
        if (!TextUtils.isEmpty(targetState)) {
            isPoweredOn = TextUtils.equals(targetState, "on");
            // stateFetched follows isPoweredOn, so full state is fetched once on each switch to
            // on. An off-to-on report fetches, a repeated "on" does not, and "off" clears the flag
            // so the next "on" fetches again.
            if (isPoweredOn && !stateFetched) {
                fetchDeviceState();
            }
            powerButton.setSelected(isPoweredOn);
            windSpeedBar.setEnabled(isPoweredOn);
            stateFetched = isPoweredOn;
        }

        String indoor_temp = dsr.getIndoorTemp();
        if (!TextUtils.isEmpty(indoor_temp)) {
            indoorTempText.setText(getString(R.string.device_air_actual_temp, indoor_temp));
        }

        String wind_speed = dsr.getWindSpeed();
        // setWindSpeedView and setModelView ignore empty values, so partial updates leave those
        // parts alone. The mode is set before updateSettingTemp so the new mode decides which set
        // point is used.
        setWindSpeedView(wind_speed);

        String model = dsr.getModel();
        setModelView(model);

        updateSettingTemp(dsr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_air_controller;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TypedValue typedValue = new TypedValue();
        // primaryColor must be resolved before the setModeButtonChecked calls below, which tint
        // with it.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = ContextCompat.getColor(this, typedValue.resourceId);

        Toolbar toolbar = (Toolbar) findView(R.id.activity_device_air_controller_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        progressBar = (ProgressBar) findView(R.id.device_temp_control_state_pb);
        areaText = (TextView) findView(R.id.activity_device_air_controller_area_tv);
        indoorTempText = (TextView) findView(R.id.activity_device_air_controller_temp_tv);
        modeLabel = (TextView) findView(R.id.activity_device_air_controller_mode_tv);
        windLabel = (TextView) findView(R.id.activity_device_air_controller_speed_tv);
        settingTempText = (TextView) findView(R.id.activity_device_air_controller_temp_setting_tv);
        powerButton = (ImageButton) findView(R.id.activity_device_air_controller_power_btn);
        modeCoolView = (DrawableTextView) findView(R.id.activity_device_air_controller_mode_cool_tv);
        modeHeatView = (DrawableTextView) findView(R.id.activity_device_air_controller_mode_heat_tv);
        modeDryView = (DrawableTextView) findView(R.id.activity_device_air_controller_mode_dry_tv);
        modeFanView = (DrawableTextView) findView(R.id.activity_device_air_controller_mode_fan_tv);
        // All four mode views start in the unselected tint until the device state arrives.
        setModeButtonChecked(modeCoolView, false);
        setModeButtonChecked(modeHeatView, false);
        setModeButtonChecked(modeDryView, false);
        setModeButtonChecked(modeFanView, false);

        windSpeedBar = (BubbleSeekBar) findView(R.id.activity_device_air_controller_wind_speed_bar);

        subscribeDeviceStates();

        // Listeners are attached only inside this callback, so taps made before the device loads
        // do nothing.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail device) {
                deviceName = device.getDeviceName();
                deviceType = device.getDeviceType();
                setTitle(deviceName);
                areaText.setText(device.getSecondaryAreaName());

                findView(R.id.activity_device_air_controller_temp_low_tv).setOnClickListener(TempController7Activity.this);
                findView(R.id.activity_device_air_controller_temp_high_tv).setOnClickListener(TempController7Activity.this);
                powerButton.setOnClickListener(TempController7Activity.this);
                modeCoolView.setOnClickListener(TempController7Activity.this);
                modeHeatView.setOnClickListener(TempController7Activity.this);
                modeDryView.setOnClickListener(TempController7Activity.this);
                modeFanView.setOnClickListener(TempController7Activity.this);

                BubbleConfigBuilder builder = windSpeedBar.getConfigBuilder();
                // Two sections across 0..2 give three stops, matching the three speed labels put
                // at indices 0 to 2.
                builder.sectionCount(2);
                builder.sectionTextPosition(2);
                builder.min(0.0F);
                builder.max(2.0F);
                builder.build();
                windSpeedBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
                    @NonNull
                    @Override
                    public SparseArray<String> onCustomize(int sectionCount, @NonNull SparseArray<String> array) {
                        array.clear();
                        array.put(0, getString(R.string.device_air_fan_speed_low));
                        array.put(1, getString(R.string.device_air_fan_speed_mid));
                        array.put(2, getString(R.string.device_air_fan_speed_high));
                        return array;
                    }
                });
                windSpeedBar.setOnProgressChangedListener(TempController7Activity.this);
                // The APIs are created here, before registerStateChange and fetchDeviceState are
                // called.
                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();
                registerStateChange();
                fetchDeviceState();
            }
        });
    }

    @Override
    protected void updateSettingTemp(DeviceStateRecv dsr) {

        String cool_temp = dsr.getCoolTemp();
        String heat_temp = dsr.getHeatTemp();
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
            if (!isSetCool) return;
            settingTemp = coolTemp;
        } else if (equalsValue(modelCode, "4")) {
            if (!isSetHeat) return;
            settingTemp = heatTemp;
        }
        settingTempText.setText(String.valueOf(settingTemp));
    }
}
