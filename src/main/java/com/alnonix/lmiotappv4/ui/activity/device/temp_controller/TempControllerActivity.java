/*
 * Drives the screen for one temperature-controller device. Once the device record loads, it wires
 * the controls, creates the MQTT device API and fetches the device's state and capabilities, then
 * keeps the screen in step with pushed states whose id matches this device. Each user action sends
 * one attribute/value control command and at once feeds a partial DeviceStateRecv through
 * refreshUi, so the screen shows the choice before the device confirms it. refreshUi applies only
 * the fields set in that state, while the cached settingTemp, isPoweredOn and modelCode carry the
 * rest between updates.
 */
package com.alnonix.lmiotappv4.ui.activity.device.temp_controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.xw.repo.BubbleConfigBuilder;
import com.xw.repo.BubbleSeekBar;

import io.reactivex.functions.Consumer;

/**
 * Listens for clicks itself; onClick dispatches on view id, so every button wired in initData
 * shares that one handler.
 */
public class TempControllerActivity extends BaseDeviceActivity implements View.OnClickListener {

    // UI building blocks
    protected ImageView iconView; // device icon
    protected TextView nameText; // device name
    protected TextView stateText; // power state text
    protected TextView powerText; // power button caption
    protected TextView modeText; // mode button caption
    protected TextView windText; // wind speed button caption
    protected ImageButton powerButton; // power toggle
    protected ImageButton modeButton; // temperature mode
    protected ImageButton windButton; // wind speed mode
    protected TextView indoorTempText; // indoor temperature value
    protected ImageView tempIconView; // target temperature icon
    protected TextView setTempText; // target temperature value
    protected TextView tempUnitText; // target temperature unit
    protected TextView decreaseText; // decrease temperature text
    protected TextView increaseText; // increase temperature text
    protected BubbleSeekBar tempSeekBar; // temperature seek bar control
    protected Button detailButton; // navigate to detail

    // State
    protected DeviceBaseApi deviceApi;

    /**
     * Gate for onClick: while false, only power, detail and the background container respond. It
     * changes only when a state carrying onoff or status passes through updatePowerState, never on
     * a power click itself.
     */
    protected boolean isPoweredOn = false;
    /**
     * Set to the power flag after each power report, so a report of on while this is false
     * triggers one fresh fetchDeviceState, and a later report of off arms it again.
     */
    protected boolean stateFetched = false;

    // Current temperature setting (°C)
    protected int settingTemp = 16;

    // Heat temperature setting (°C)
    protected int heatTemp;
    // Cold temperature setting (°C)
    protected int coolTemp = heatTemp = settingTemp;

    // Temperature limits (inclusive)
    protected int minTemp = 16;
    /**
     * Applied to the seek bar in initViews and used to clamp the step buttons, so changing these
     * two values moves both limits together.
     */
    protected int maxTemp = 32;

    // Primary color from theme
    protected int primaryColor;

    // Handler and delayed task to debounce control commands
    protected final Handler handler = new Handler();
    /**
     * One slot shared by scheduleTempSend and scheduleControl, so scheduling either cancels
     * whatever command the other left waiting.
     */
    protected Runnable pendingRunnable;

    // Wind speed menu handler covering all speed options, including auto and on
    protected PopupMenu.OnMenuItemClickListener windSpeedMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        // Maps item ids 4 to 8 to wind codes; note that auto (7) sends 5 and on (8) sends 4,
        // matching the codes setWindSpeedView draws. Each branch sends the command, then redraws
        // from a state holding only the wind speed.
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            DeviceStateRecv state = new DeviceStateRecv();
            switch (itemId) {
                case 4: // low
                    sendControl("wind_speed", "1");
                    state.setWindSpeed("1");
                    refreshUi(state);
                    break;
                case 5: // mid
                    sendControl("wind_speed", "2");
                    state.setWindSpeed("2");
                    refreshUi(state);
                    break;
                case 6: // high
                    sendControl("wind_speed", "3");
                    state.setWindSpeed("3");
                    refreshUi(state);
                    break;
                case 7: // auto
                    sendControl("wind_speed", "5");
                    state.setWindSpeed("5");
                    refreshUi(state);
                    break;
                case 8: // on
                    sendControl("wind_speed", "4");
                    state.setWindSpeed("4");
                    refreshUi(state);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    // Cached device metadata reported by backend
    protected String windSpeedSeq;  // Available wind speed options
    /**
     * All three stay null until fetchDeviceState succeeds with a non-empty state list;
     * addWindSpeedItems reads windSpeedSeq.
     */
    protected String coolHeatType;  // Cool/heat type
    protected String airModeType;   // Air mode type

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_temp_control;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Views must be bound before the load callback, which writes into them.
        initViews();

        subscribeDeviceStates();
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) {
                // Runs once the device record is loaded; listeners are attached only here, so taps
                // before the load finishes have no handler.
                deviceName = deviceDetail.getDeviceName();
                // Every control and state request sends this deviceType: the device type followed
                // by the zone id.
                deviceType = deviceDetail.getDeviceType() + deviceDetail.getZoneId();
                iconView.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, deviceDetail.getDeviceImg()));
                nameText.setText(deviceName);

                decreaseText.setOnClickListener(TempControllerActivity.this);
                increaseText.setOnClickListener(TempControllerActivity.this);

                // Power on/off
                powerButton.setOnClickListener(TempControllerActivity.this);

                // Mode: show choices (cool/heat/...)
                modeButton.setOnClickListener(TempControllerActivity.this);

                // Wind speed: show choices (low/mid/high)
                windButton.setOnClickListener(TempControllerActivity.this);

                detailButton.setOnClickListener(TempControllerActivity.this);

                tempSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                        // Drag in progress: only update preview number instantly
                        if (fromUser) {setTempText.setText(String.valueOf(progress));}
                    }

                    @Override
                    public void getProgressOnActionUp(BubbleSeekBar seekBar, int progress, float progressFloat) {
                        // Drag end: send temperature and update cache
                        sendControl("temp", String.valueOf(progress));
                        settingTemp = progress;
                    }

                    @Override
                    public void getProgressOnFinally(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                    }
                });

                // Must be created before registerStateChange and fetchDeviceState, because
                // fetching and every sendControl call go through deviceApi.
                deviceApi = new DeviceBaseApi(getMqttServer(),getUserIdHash(),getHostId());
                reportApi = new HostReportMsgApi();

                registerStateChange();
                fetchDeviceState();

            }
        });
    }

    // Bind to views defined in activity_device_temp_control.xml
    protected void initViews() {
        // Cache primary color for dynamic tinting
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimary attribute to its colour resource, then to a colour int
        // used to tint the target temperature while the device is on.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = ContextCompat.getColor(this, typedValue.resourceId);

        iconView = findView(R.id.device_temp_control_icon_iv);
        nameText = findView(R.id.device_temp_control_name_tv);
        progressBar = findView(R.id.device_temp_control_state_pb);
        stateText = findView(R.id.device_temp_control_state_tv);

        indoorTempText = findView(R.id.device_temp_control_temp_tv);
        tempIconView = findView(R.id.device_temp_control_temp_control_icon_iv);
        tempUnitText = findView(R.id.device_temp_control_temp_control_unit_tv);
        setTempText = findView(R.id.device_temp_control_temp_control_tv);
        decreaseText = findView(R.id.device_temp_control_temp_control_l_tv);
        increaseText = findView(R.id.device_temp_control_temp_control_r_tv);
        tempSeekBar = findView(R.id.device_temp_control_temp_control_seek_bar);

        // The seek bar range only takes effect after build(); it comes from minTemp and maxTemp,
        // so it is 16 to 32 unless those fields change first.
        BubbleConfigBuilder bubbleBuilder = tempSeekBar.getConfigBuilder();
        bubbleBuilder.max(maxTemp);
        bubbleBuilder.min(minTemp);
        bubbleBuilder.build();

        powerButton = findView(R.id.device_temp_control_ib_1);
        modeButton = findView(R.id.device_temp_control_ib_2);
        windButton = findView(R.id.device_temp_control_ib_3);
        powerText = findView(R.id.device_temp_control_ib_text_1);
        modeText = findView(R.id.device_temp_control_ib_text_2);
        windText = findView(R.id.device_temp_control_ib_text_3);
        detailButton = findView(R.id.device_temp_control_detail_btn);
        ConstraintLayout container = findView(R.id.device_temp_control_container);
        // Tapping the background container closes the screen through onBackPressed in onClick.
        container.setOnClickListener(this);

    }

    /**
     * Last non-empty mode code applied by setModelView; read by isTempAdjustBlocked and the step
     * buttons to decide how a temperature change is handled.
     */
    protected String modelCode;
    // Update UI enabled/disabled state according to power
    protected void updatePowerState(DeviceStateRecv state) {

        // The onoff field wins; status is only the fallback. If both are empty the method changes
        // nothing, which lets partial states from menu clicks leave the power display alone.
        String onOrOff = state.getOnOrOff();
        if(TextUtils.isEmpty(onOrOff)) {
            onOrOff = state.getStatus();
        }


        if (!TextUtils.isEmpty(onOrOff)) {
            isPoweredOn = TextUtils.equals(onOrOff, "on");

            if (isPoweredOn && !stateFetched) {
                fetchDeviceState();
            }

            // Target temperature and its icon use the theme colour when on and gray when off; the
            // power and mode icons use the origin colour instead.
            int color = isPoweredOn ? primaryColor : ContextCompat.getColor(this, R.color.gray);

            setTempText.setTextColor(color);
            tempUnitText.setTextColor(color);

            ImageViewCompat.setImageTintList(tempIconView, ColorStateList.valueOf(color));

            int buttonColor = ContextCompat.getColor(this,isPoweredOn
                    ? R.color.origin
                    : R.color.gray);
            ImageViewCompat.setImageTintList(powerButton, ColorStateList.valueOf(buttonColor));
            ImageViewCompat.setImageTintList(modeButton, ColorStateList.valueOf(buttonColor));
            // Both values fall to the default branch of setWindSpeedView, showing the speed-0 icon
            // and an empty label. refreshUi calls updateWindSpeed right after this, so a wind
            // speed in the same state replaces the reset.
            if (!isPoweredOn) {
                setWindSpeedView("-1");
            } else {
                setWindSpeedView("--");
            }

            // Disabling the seek bar blocks drags while off; the step buttons are blocked
            // separately by the isPoweredOn check in onClick.
            tempSeekBar.setEnabled(isPoweredOn);

            stateText.setText(isPoweredOn ? "设备开启中" : "设备关闭");

            stateFetched = isPoweredOn;
        }
    }

    // Update indoor temperature label
    protected void updateIndoorTemp(DeviceStateRecv state) {
        String indoorTemp = state.getIndoorTemp();
        if (!TextUtils.isEmpty(indoorTemp)) {
            // Shown only when the device reports a value; an empty value keeps the previous label.
            indoorTempText.setText(String.format("室温：%s℃", TextUtils.isEmpty(indoorTemp) ? "0" : indoorTemp));
        }
    }

    protected void updateSettingTemp(DeviceStateRecv state) {
        // An empty value keeps the cached temperature, yet the label and seek bar are always
        // redrawn from the cache, so every refreshUi call resyncs them.
        String settingTemp = state.getSettingTemp();
        if (!TextUtils.isEmpty(settingTemp)) {
            this.settingTemp = parseTemp(settingTemp);
        }

        setTempText.setText(String.valueOf(this.settingTemp));
        tempSeekBar.setProgress(this.settingTemp);
    }

    // Update wind speed label
    protected void updateWindSpeed(DeviceStateRecv state) {
        String windSpeed = state.getWindSpeed();
        if (!TextUtils.isEmpty(windSpeed)) {
            setWindSpeedView(windSpeed);
        }
    }


    // Configure the wind-speed button and label based on device-reported level
    protected void setWindSpeedView(String windSpeed) {
        // Null and any unknown code both show the speed-0 icon with a blank label. Code 4 reuses
        // the high-speed icon with the label for on, and 5 is auto.
        if (windSpeed == null) {
            windButton.setImageResource(R.drawable.ic_device_air_fan_speed_0);
            windText.setText("");
            return;
        }

        switch (windSpeed) {
            case "1":
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_1);
                windText.setText("低");
                break;
            case "2":
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_2);
                windText.setText("中");
                break;
            case "3":
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_3);
                windText.setText("高");
                break;
            case "5":
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_auto);
                windText.setText("自动");
                break;
            case "4":
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_3);
                windText.setText("开");
                break;
            default:
                windButton.setImageResource(R.drawable.ic_device_air_fan_speed_0);
                windText.setText("");
                break;
        }
    }


    // Mode option parsing and UI application
    protected void setModelView(String  model) {

        // Empty input leaves modelCode and the mode icon unchanged. A non-empty code outside 0 to
        // 3 is still stored in modelCode but draws nothing new.
        if (TextUtils.isEmpty(model)) {return;}

        modelCode = model;

        switch (model) {
            case "0":
                modeButton.setImageResource(R.drawable.ic_infrared_air_cold);
                modeText.setText("制冷");
                break;
            case "1":
                modeButton.setImageResource(R.drawable.ic_device_air_heat);
                modeText.setText( "制热");
                break;
            case "3":
                modeButton.setImageResource(R.drawable.ic_device_air_dry);
                modeText.setText("除湿");
                break;
            case "2":
                modeButton.setImageResource(R.drawable.ic_device_logo_sensor_air);
                modeText.setText( "通风");
                break;
        }
    }

    // Debounced temperature send to avoid spamming backend on repeated clicks
    protected void scheduleTempSend(@NonNull final String temp) {
        // Cancels the earlier send, so only the last value within one second is sent. Example:
        // three decrease taps from 20 show 19, 18 and 17, and a single temp=17 goes out one second
        // after the last tap.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                sendControl("temp", temp);
            }
        };
        handler.postDelayed(pendingRunnable, 1000);
    }

    protected boolean isTempAdjustBlocked() {
        // Modes 2, 3, 7 and 8 block temperature steps: the user gets a toast and the seek bar is
        // disabled. Any other mode, including none yet known, re-enables the seek bar.
        if (equalsValue(modelCode, "2") || equalsValue(modelCode,"3") || equalsValue(modelCode,"7") || equalsValue(modelCode,"8")) {
            showToast(R.string.device_air_mode_can_not);
            tempSeekBar.setEnabled(false);
            return true;
        } else {
            tempSeekBar.setEnabled(true);
        }
        return false;
    }

    /**
     * Same debounce as scheduleTempSend for any attribute, and it shares the same pending slot, so
     * the newest scheduled command wins.
     */
    protected void scheduleControl(@NonNull final String attr, @NonNull final String value) {

        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }

        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                sendControl(attr, value);
            }
        };
        handler.postDelayed(pendingRunnable, 1000);
    }

    // Handle button clicks by id
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Sends the opposite of the cached power flag without changing it; the display flips only
        // when the device reports back.
        if (id == R.id.device_temp_control_ib_1) { // Power button
            sendControl("onoff", isPoweredOn ? "off" : "on");
        } else if (id == R.id.device_temp_control_detail_btn) {
            startDetailForResult(nameText);
        } else if (id == R.id.device_temp_control_container) {
            onBackPressed();
        } else if (!isPoweredOn) { // Prevent control when device is off
            showToast("设备已关闭，无法控制");
        } else if (id == R.id.device_temp_control_temp_control_l_tv) { // Decrease temperature by 1°C (immediate + delayed send)
            if (isTempAdjustBlocked()) {return;}
            // Clamped into minTemp to maxTemp after stepping. Example: 16 steps to 15 and is
            // pulled back to 16; a reported 40 steps to 39 and is pulled down to 32.
            settingTemp--; // Decrement temperature
            if (settingTemp < minTemp) {
                settingTemp = minTemp;
            } else if (settingTemp > maxTemp) {
                settingTemp = maxTemp;
            }

            // The debounced command always carries settingTemp, while the partial state below
            // chooses which displayed field it updates.
            scheduleTempSend(String.valueOf(settingTemp)); // Schedule temperature send

            DeviceStateRecv state = new DeviceStateRecv();

            if (equalsValue(modelCode, "3")) {

                coolTemp = settingTemp;
                state.setCoolTemp(String.valueOf(coolTemp));
            } else if (equalsValue(modelCode, "4")) {

                heatTemp = settingTemp;
                state.setHeatTemp(String.valueOf(heatTemp));
            } else {
                state.setSettingTemp(String.valueOf(settingTemp));
            }

            refreshUi(state);

        } else if (id == R.id.device_temp_control_temp_control_r_tv) { // Increase temperature by 1°C (immediate + delayed send)
            if (isTempAdjustBlocked()) {return;}
            // Mirror of the decrease branch: step, clamp to the same range, debounce the send,
            // then redraw from a partial state.
            settingTemp++; // Increment temperature
            if (settingTemp > maxTemp) {
                settingTemp = maxTemp;
            } else if (settingTemp < minTemp) {
                settingTemp = minTemp;
            }

            scheduleTempSend(String.valueOf(settingTemp)); // Schedule temperature send

            DeviceStateRecv state = new DeviceStateRecv();

            if (equalsValue(modelCode, "3")) {

                coolTemp = settingTemp;
                state.setCoolTemp(String.valueOf(coolTemp));
            } else if (equalsValue(modelCode, "4")) {

                heatTemp = settingTemp;
                state.setHeatTemp(String.valueOf(heatTemp));
            } else {
                state.setSettingTemp(String.valueOf(settingTemp));
            }

            refreshUi(state);

        } else if (id == R.id.device_temp_control_ib_2) { // Mode button (cold/heat/dry/ventilation)
            // Both buttons share one popup builder, whose menu item ids tell mode choices from
            // wind choices.
            showPopupMenu(0, v);
        } else if (id == R.id.device_temp_control_ib_3) { // Wind speed button (low/medium/high)
            showPopupMenu(1, v);
        }
    }

    @Override
    protected void onDestroy() {
        // deviceApi exists only once the device load callback has run, hence the null check.
        // Clearing all handler messages stops a debounced send from firing after the screen is
        // gone.
        if (deviceApi != null) {deviceApi.removeAllCallbacks();}
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv state) {
        // State pushes can belong to other devices; only matching ids clear the spinner and
        // redraw.
        if (TextUtils.equals(state.getId(), deviceId)){
            setLoading(false);
            refreshUi(state);
        }

    }

    // Show a popup menu anchored to the clicked button.
    // type 0 -> mode options; type 1 -> wind speed options
    protected void showPopupMenu(int type, View anchor) {
        PopupMenu popupMenu = new PopupMenu(TempControllerActivity.this,anchor);
        // Item ids 0 to 3 are modes and 4 to 6 wind speeds, and the shared listener below switches
        // on those ids. The third argument sets the display order.
        if (type == 0) {
            popupMenu.getMenu().add(0,0,0,"制冷");
            popupMenu.getMenu().add(0,1,1,"制热");
            popupMenu.getMenu().add(0,2,2,"送风");
            popupMenu.getMenu().add(0,3,3,"除湿");

        } else {
            popupMenu.getMenu().add(0,4,0,"低");
            popupMenu.getMenu().add(0,5,1,"中");
            popupMenu.getMenu().add(0,6,2,"高");
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                DeviceStateRecv state = new DeviceStateRecv();
                switch (itemId) {
                    case 0: // cold
                        sendControl("model", "0");
                        state.setModel("0");
                        refreshUi(state);
                        break;
                    case 1: // heat
                        sendControl("model", "1");
                        state.setModel("1");
                        refreshUi(state);
                        break;
                    case 2: // ventilation
                        sendControl("model", "2");
                        state.setModel("2");
                        refreshUi(state);
                        break;
                    case 3: // dehumidify
                        sendControl("model", "3");
                        state.setModel("3");
                        refreshUi(state);
                        break;
                    case 4: // low
                        sendControl("wind_speed", "1");
                        state.setWindSpeed("1");
                        refreshUi(state);
                        break;
                    case 5: // mid
                        sendControl("wind_speed", "2");
                        state.setWindSpeed("2");
                        refreshUi(state);
                        break;
                    case 6: // high
                        sendControl("wind_speed", "3");
                        state.setWindSpeed("3");
                        refreshUi(state);
                        break;
                    default:
                        break;

                }
                popupMenu.dismiss();
                return true;
            }
        });
        popupMenu.show();
    }


    protected void fetchDeviceState() {
        setLoading(true);
        // Shows the spinner and clears it on success and on failure; the error toast comes from
        // ErrorToastCallback's onFailure.
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv recv, int i, String s) {
                // 获取当前设备状态，并缓存设备支持的风速、模式和冷热类型
                if (recv.getStateList() != null && !recv.getStateList().isEmpty()) {
                    DeviceState.State state = recv.getStateList().get(0);

                    final String rssi = String.valueOf(state.getRssi());
                    DeviceSyncManager.updateRssi(deviceId, rssi);

                    windSpeedSeq = state.getWindSpeedSeq();
                    airModeType = state.getAirModeType();
                    coolHeatType = state.getCoolHeatType();


                }
                setLoading(false);
            }
            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
                setLoading(false);
            }
        });
    }

    protected void refreshUi(DeviceStateRecv state) {
        // Power goes first so that its wind reset can be replaced by updateWindSpeed; the setting
        // temperature goes last and always redraws from the cached value.
        updatePowerState(state);
        updateIndoorTemp(state);
        updateWindSpeed(state);
        setModelView(state.getModel());
        updateSettingTemp(state);

    }

    /**
     * Sends one attribute/value pair and only toggles the spinner; callers update the screen
     * themselves, either optimistically or by waiting for a state push.
     */
    protected void sendControl(@NonNull final String attr, @NonNull final String value) {
        setLoading(true);
        deviceApi.control(deviceId, deviceType, attr, value, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int i, String s1) {
                setLoading(false);
            }

            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
                setLoading(false);
            }
        });
    }


    /**
     * 快捷方法：判断两个字符串是否相同
     *
     * @param target 目标
     * @param obj    需要比较的对象
     * @return 两个 字符串相同，返回true。否则，反之
     */
    protected boolean equalsValue(final String target,
                               final String obj) {
        // TextUtils.equals accepts nulls, so an unset modelCode matches no mode and counts as
        // equal only to null.
        return TextUtils.equals(target, obj);
    }


    /**
     * Launch helper: the id and type travel as string extras under the keys deviceId and
     * deviceType, so whatever reads them must use the same names.
     */
    public static void start(@NonNull Context context, @NonNull String id, @NonNull String deviceType) {
        Intent intent = new Intent(context, TempControllerActivity.class);
        intent.putExtra("deviceId", id);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    protected int parseTemp(String temp) {
        try {
            // A non-integer falls back to minTemp. Example: "25" gives 25, while "25.5" gives 16
            // with the default limits.
            return Integer.parseInt(temp);
        } catch (NumberFormatException ignored) {
            return minTemp;
        }
    }

    protected int parseIntOr(String value, int fallback) {
        // Integer.parseInt throws NumberFormatException on null too, so null and malformed input
        // both return the fallback.
        try { return Integer.parseInt(value); } catch (NumberFormatException ignored) { return fallback; }
    }

    protected void addWindSpeedItems(PopupMenu menu) {
        // A switch on a String throws NullPointerException on null, so this needs windSpeedSeq
        // cached by a successful fetch first. The ids added match windSpeedMenuItemClickListener,
        // and an unknown sequence adds no items.
        switch (windSpeedSeq) {
            case "0":
                menu.getMenu().add(0, 4, 0, "低");
                menu.getMenu().add(0, 5, 1, "中");
                menu.getMenu().add(0, 6, 2, "高");
                break;
            case "1":
                menu.getMenu().add(0, 4, 0, "低");
                menu.getMenu().add(0, 6, 1, "高");
                break;
            case "2":
                menu.getMenu().add(0, 4, 0, "低");
                menu.getMenu().add(0, 5, 1, "中");
                menu.getMenu().add(0, 6, 2, "高");
                menu.getMenu().add(0, 7, 3, "自动");
                break;
            case "3":
                menu.getMenu().add(0, 4, 0, "低");
                menu.getMenu().add(0, 6, 1, "高");
                menu.getMenu().add(0, 7, 2, "自动");
                break;
            case "4":
                // The order arguments list the item for on (order 0) ahead of auto (order 1), even
                // though auto is added first.
                menu.getMenu().add(0, 7, 1, "自动");
                menu.getMenu().add(0, 8, 0, "开");
                break;
            default:
                break;
        }
    }
}
