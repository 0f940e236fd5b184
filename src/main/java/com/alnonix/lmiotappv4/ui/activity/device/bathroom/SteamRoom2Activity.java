/*
 * Drives the control screen for one steam room device, reusing the layout and view bindings of
 * SteamRoomActivity. Commands go out through deviceApi.control as key/value pairs built from the
 * cached on/off flags. State messages for this device update those flags, the clamped temperature
 * and timer values, and the icons in applyDeviceState. The arc seek bar edits either the steam
 * temperature or the work time, depending on the mode switch, and refreshDisplay redraws the arc
 * and texts for the current mode. Views, listeners and deviceApi are only set inside the
 * loadDevice callback, so every handler depends on that callback having run.
 */
package com.alnonix.lmiotappv4.ui.activity.device.bathroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.util.DeviceStatusCodec;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.view.ArcSeekBar;
import com.alnonix.lmiotappv4.view.DrawableTextView;

import io.reactivex.functions.Consumer;

public class SteamRoom2Activity extends SteamRoomActivity implements ArcSeekBar.OnSeekArcChangeListener, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {
    /**
     * Last reported states. Each toggle click sends the opposite of its flag, so these decide
     * between "on" and "off" commands. They change only when applyDeviceState reads a state
     * message, never when a command is sent.
     */
    private boolean powerOn, steamOn, exhaustFanOn, lightingOn, colorLampOn, ozoneOn;
    /**
     * Mirrors the mode switch: true means the arc edits the work time, false means it edits the
     * steam temperature.
     */
    private boolean timingMode = false;
    /**
     * Set after a seek sends a value, so the next refreshDisplay call that asks to update progress
     * leaves the arc where the user dropped it. Every refreshDisplay call clears it again.
     */
    private boolean progressLocked = false;
    /**
     * Number of the active spray mode as reported, "1" to "3". "-1" (initial and after power-off)
     * or "0" lights no spray button.
     */
    private String sprayMode = "-1";
    /**
     * The defaults equal the lower clamp bounds in applyDeviceState: temperature 25 to 60, work
     * time 5 to 60.
     */
    private int settingTemp = 25, workTime = 5;
    /**
     * Kept as the raw reported text and shown unparsed; empty until the first message carries
     * them.
     */
    private String envTemp = "", countDownTime = "";
    /**
     * This screen's names for the views SteamRoomActivity.bindViews binds; the same layout, with
     * fun_7 as the colour lamp and the show arc as the progress indicator.
     */
    private ImageView powerButton, tempModeIcon, timeModeIcon;
    private DrawableTextView sprayButton1, sprayButton2, sprayButton3, steamButton, exhaustFanButton,
            lightingButton, colorLampButton, ozoneButton;
    private Switch modeSwitch;
    private ArcSeekBar arcSeekBar, progressIndicator;
    private TextView primaryInfoText, secondaryInfoText;

    @Override
    protected void bindViews() {
        // super binds the shared views first; the assignments below only rename them, so they must
        // follow it.
        super.bindViews();
        powerButton = powerIcon;
        tempModeIcon = tempIcon;
        timeModeIcon = timeIcon;
        sprayButton1 = penFun;
        sprayButton2 = pen1Fun;
        sprayButton3 = pen2Fun;
        steamButton = streamFun;
        exhaustFanButton = fanFun;
        lightingButton = lightFun;
        colorLampButton = extraFun;
        ozoneButton = o3Fun;
        modeSwitch = tempTimeSwitch;
        arcSeekBar = controlArc;
        progressIndicator = showArc;
        primaryInfoText = statusText1;
        secondaryInfoText = statusText2;
    }

    private Drawable getStateDrawable(@DrawableRes int drawable, boolean on) {
        return getTintedIcon(drawable, on);
    }

    /**
     * Launches this screen; the device id travels in the "deviceId" extra.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent intent = new Intent(context, SteamRoom2Activity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.subscribeDeviceStates();
        this.findView(R.id.activity_device_bath_steam_room_fun_7).setVisibility(View.VISIBLE);
        this.container = (ConstraintLayout) findView(R.id.activity_device_bath_steam_room_container);
        this.toolbar = (Toolbar) findView(R.id.activity_device_bath_steam_room_toolbar);
        setSupportActionBar(this.toolbar);
        this.enableHomeAsUp();
        // Everything that needs the device detail happens in this callback: views are bound,
        // listeners attached and deviceApi created here, so the handlers and refreshControls
        // assume it has run.
        this.loadDevice(this.deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) {
                deviceName = deviceDetail.getDeviceName();
                // deviceType is built from the device type and zone id and passed with every
                // control and state request.
                deviceType = deviceDetail.getDeviceType() + deviceDetail.getZoneId();
                SteamRoom2Activity.this.setTitle(deviceName);
                bindViews();

                powerButton.setOnClickListener(SteamRoom2Activity.this);
                sprayButton1.setOnClickListener(SteamRoom2Activity.this);
                sprayButton2.setOnClickListener(SteamRoom2Activity.this);
                sprayButton3.setOnClickListener(SteamRoom2Activity.this);
                steamButton.setOnClickListener(SteamRoom2Activity.this);
                exhaustFanButton.setOnClickListener(SteamRoom2Activity.this);
                lightingButton.setOnClickListener(SteamRoom2Activity.this);
                colorLampButton.setOnClickListener(SteamRoom2Activity.this);
                colorLampButton.setOnLongClickListener(SteamRoom2Activity.this);
                ozoneButton.setOnClickListener(SteamRoom2Activity.this);
                modeSwitch.setOnCheckedChangeListener(SteamRoom2Activity.this);
                arcSeekBar.setOnSeekArcChangeListener(SteamRoom2Activity.this);

                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();

                // Draws the arc and texts for the default temperature mode, using the default
                // values until real state arrives.
                refreshDisplay(false, true);
                SteamRoom2Activity.this.registerStateChange();
                // Called only after deviceApi exists; its reply stores just the signal strength.
                refreshControls();
            }
        });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv data) {
        // Messages for other devices are ignored.
        if (TextUtils.equals(data.getId(), this.deviceId))
            applyDeviceState(data);
    }

    /**
     * Requests the device state once and uses only the RSSI of the first entry, stored through
     * DeviceSyncManager. The controls themselves are driven by state messages in applyDeviceState.
     */
    private void refreshControls() {
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv result, int code, String msg) {
                // A missing or empty list leaves the stored RSSI unchanged.
                if (result.getStateList() != null && !result.getStateList().isEmpty()) {
                    String rssi = String.valueOf(result.getStateList().get(0).getRssi());
                    DeviceSyncManager.updateRssi(deviceId, rssi);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }
        });
    }

    // Timing mode shows work time on the arc, otherwise the steam temperature.
    private void refreshDisplay(boolean fromPublish, boolean updateProgress) {
        if (timingMode) {
            // With progressLocked set, one call skips moving the arc, and the lock is cleared
            // right after so the next call moves it. Example: after a temperature seek, a message
            // with both steamTemp and workTime first skips (clearing the lock), then the workTime
            // branch sets the arc from settingTemp.
            if (updateProgress && !progressLocked) {
                // The bounds 60 and 5 match the work-time clamp in applyDeviceState and the
                // scaleToRange call in onSeekFinished.
                arcSeekBar.setProgress(DeviceStatusCodec.toPercent(60, 5, workTime));
            }

            progressLocked = false;
            primaryInfoText.setText(getString(R.string.device_bath_remaining_time, String.valueOf(workTime)));
            secondaryInfoText.setText(getString(R.string.device_bath_remaining_down_time, countDownTime));
            // Calls from state messages stop here, so the mode icons change only on a mode switch,
            // the first display and power-on.
            if (fromPublish) return;

            tempModeIcon.setImageDrawable(getStateDrawable(R.drawable.ic_device_bath_temp, false));
            timeModeIcon.setImageDrawable(getStateDrawable(R.drawable.ic_device_bath_time, true));
        } else {
            if (updateProgress && !progressLocked) {
                // Same conversion, with the temperature bounds 60 and 25.
                arcSeekBar.setProgress(DeviceStatusCodec.toPercent(60, 25, settingTemp));
            }

            progressLocked = false;
            primaryInfoText.setText(getString(R.string.device_steam_room_real_temp, envTemp));
            secondaryInfoText.setText(getString(R.string.device_steam_room_setting_temp, String.valueOf(settingTemp)));
            if (fromPublish) return;

            tempModeIcon.setImageDrawable(getStateDrawable(R.drawable.ic_device_bath_temp, true));
            timeModeIcon.setImageDrawable(getStateDrawable(R.drawable.ic_device_bath_time, false));
        }
    }

    /**
     * Redraws only the three spray buttons, lighting the one whose number equals sprayMode.
     * Nothing is requested from the device.
     */
    private void fetchDeviceState() {

        sprayButton1.setCompoundDrawables(null, getStateDrawable(R.drawable.ic_device_bath_pray, sprayMode.equals("1")), null, null);
        sprayButton2.setCompoundDrawables(null, getStateDrawable(R.drawable.ic_device_bath_pray, sprayMode.equals("2")), null, null);
        sprayButton3.setCompoundDrawables(null, getStateDrawable(R.drawable.ic_device_bath_pray, sprayMode.equals("3")), null, null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.timingMode = isChecked;
        // Cleared so that switching modes always moves the arc to the new mode's stored value.
        this.progressLocked = false;
        refreshDisplay(false, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Power is the only control sent while the device is off. Its branch returns before the
        // loading indicator is shown, so it never gets one.
        if (id == powerButton.getId()) {
            deviceApi.control(deviceId, deviceType, "onoff", powerOn ? "off" : "on", new ErrorToastCallback<>());
            return;
        } else {
            // With power off, the other buttons only show a notice and send nothing.
            if (!powerOn) {
                this.showToast(R.string.device_steam_room_notice_on);
                return;
            }

            if (id == this.sprayButton1.getId()) {
                // Pressing the active spray mode sends "0"; any other spray button sends its own
                // number. sprayMode itself changes only when the device reports back.
                if (sprayMode.equals("1")) {
                    deviceApi.control(deviceId, deviceType, "spray", "0", new ErrorToastCallback<String>());
                } else {
                    deviceApi.control(deviceId, deviceType, "spray", "1", new ErrorToastCallback<String>());
                }
            } else if (id == this.sprayButton2.getId()) {
                if (sprayMode.equals("2")) {
                    deviceApi.control(deviceId, deviceType, "spray", "0", new ErrorToastCallback<String>());
                } else {
                    deviceApi.control(deviceId, deviceType, "spray", "2", new ErrorToastCallback<String>());
                }
            } else if (id == this.sprayButton3.getId()) {
                if (sprayMode.equals("3")) {
                    deviceApi.control(deviceId, deviceType, "spray", "0", new ErrorToastCallback<String>());
                } else {
                    deviceApi.control(deviceId, deviceType, "spray", "3", new ErrorToastCallback<String>());
                }
            } else if (id == this.steamButton.getId()) {
                deviceApi.control(deviceId, deviceType, "steam", steamOn ? "off" : "on", new ErrorToastCallback<>());
            } else if (id == this.exhaustFanButton.getId()) {
                deviceApi.control(deviceId, deviceType, "exhaust_fan", exhaustFanOn ? "off" : "on", new ErrorToastCallback<>());
            } else if (id == this.lightingButton.getId()) {
                deviceApi.control(deviceId, deviceType, "lighting", lightingOn ? "off" : "on", new ErrorToastCallback<>());
            } else if (id == this.colorLampButton.getId()) {
                deviceApi.control(deviceId, deviceType, "color_lamp", colorLampOn ? "off" : "on", new ErrorToastCallback<>());
            } else if (id == this.ozoneButton.getId()) {
                deviceApi.control(deviceId, deviceType, "ozone", ozoneOn ? "off" : "on", new ErrorToastCallback<>());
            }
        }
        // Reached only when power is on and the power button was not the one clicked.
        // applyDeviceState clears the indicator on the next state message for this device.
        showLoadingIndicator(v, false);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the colour lamp uses long press. Returning true consumes the press even when power
        // is off.
        if (v.getId() == colorLampButton.getId()) {
            if (!powerOn) {
                this.showToast(R.string.device_steam_room_notice_on);
                return true;
            }

            showColorMenu(v);
            return true;
        }
        return false;
    }

    private void showColorMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        Menu menu = popupMenu.getMenu();
        // Each item id, 1 to 8 in insertion order, is sent as the color_lamp_color value, so
        // changing the ids changes what the device receives.
        menu.add(0, 1, 0, "白");
        menu.add(0, 2, 1, "红");
        menu.add(0, 3, 2, "绿");
        menu.add(0, 4, 3, "蓝");
        menu.add(0, 5, 4, "黄");
        menu.add(0, 6, 5, "橙");
        menu.add(0, 7, 6, "紫");
        menu.add(0, 8, 7, "自动变色");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                deviceApi.control(deviceId, deviceType, "color_lamp_color", String.valueOf(item.getItemId()), new ErrorToastCallback<String>());
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onProgressChanged(int percent) {
        // Mirrors the dragged position on the display arc; nothing is sent until the seek
        // finishes.
        progressIndicator.setProgress(percent);
    }

    @Override
    public void onSeekFinished() {
        // With power off, no command goes out and the arc stays where it was dropped until the
        // next refresh moves it.
        if (!powerOn) {
            this.showToast(R.string.device_steam_room_notice_on);
            return;
        }

        int progress = arcSeekBar.getProgress();
        if (timingMode) {
            // The value is shown at once, before the device confirms it.
            int value = DeviceStatusCodec.scaleToRange(60, 5, progress);
            primaryInfoText.setText(getString(R.string.device_bath_remaining_time, String.valueOf(value)));
            deviceApi.control(deviceId, deviceType, "work_timing", String.valueOf(value), new ErrorToastCallback<String>());
        } else {
            int value = DeviceStatusCodec.scaleToRange(60, 25, progress);
            secondaryInfoText.setText(getString(R.string.device_steam_room_setting_temp, String.valueOf(value)));
            deviceApi.control(deviceId, deviceType, "steam_temp", String.valueOf(value), new ErrorToastCallback<String>());
        }

        // Keeps the next progress-updating refresh from snapping the arc back to the previous
        // value.
        progressLocked = true;
    }

    @Override
    public void onSeekStarted() {
    }

    /**
     * Each field is applied only when the message carries non-empty text, so partial messages
     * leave the other state as it is. Power is read last, so a power-off in the same message
     * overrides the function states set above it.
     */
    private void applyDeviceState(DeviceStateRecv deviceState) {
        String stringValue;

        stringValue = deviceState.getSteamTemp();
        if (!TextUtils.isEmpty(stringValue)) {
            // Parsed with 25 as the default and then clamped; for example, "75" becomes 60 and
            // "10" becomes 25.
            this.settingTemp = DeviceUtils.parseIntOrDefault(stringValue, 25);
            if (settingTemp > 60) settingTemp = 60;
            if (settingTemp < 25) settingTemp = 25;
            this.refreshDisplay(true, true);
        }

        stringValue = deviceState.getEnvTemp();
        if (!TextUtils.isEmpty(stringValue)) {
            this.envTemp = stringValue;
            // false keeps the arc as it is, because the room temperature only changes the texts.
            this.refreshDisplay(true, false);
        }

        stringValue = deviceState.getWorkTime();
        if (!TextUtils.isEmpty(stringValue)) {
            // Clamped the same way to 5..60; for example, "0" becomes 5.
            this.workTime = DeviceUtils.parseIntOrDefault(stringValue, 5);
            if (workTime > 60) workTime = 60;
            if (workTime < 5) workTime = 5;
            this.refreshDisplay(true, true);
        }

        stringValue = deviceState.getCountDownTime();
        if (!TextUtils.isEmpty(stringValue)) {
            this.countDownTime = stringValue;
            this.refreshDisplay(true, false);
        }

        stringValue = deviceState.getSpray();
        if (!TextUtils.isEmpty(stringValue)) {
            sprayMode = stringValue;
            fetchDeviceState();
        }

        stringValue = deviceState.getSteam();
        if (!TextUtils.isEmpty(stringValue)) {
            // The assignment inside the call stores the flag that the next click toggles; any
            // value other than "on" counts as off.
            steamButton.setCompoundDrawables(null, getStateDrawable(R.drawable.ic_device_bath_stream, steamOn = stringValue.equals("on")), null, null);
        }

        stringValue = deviceState.getExhaustFan();
        if (!TextUtils.isEmpty(stringValue)) {
            exhaustFanButton.setCompoundDrawables(null, getStateDrawable(R.drawable.ic_device_bath_fan, exhaustFanOn = stringValue.equals("on")), null, null);
        }

        stringValue = deviceState.getLighting();
        if (!TextUtils.isEmpty(stringValue)) {
            lightingButton.setCompoundDrawables(null, getStateDrawable(R.drawable.ic_device_bath_light, lightingOn = stringValue.equals("on")), null, null);
        }

        stringValue = deviceState.getColorLamp();
        if (!TextUtils.isEmpty(stringValue)) {
            colorLampButton.setCompoundDrawables(null, getStateDrawable(R.drawable.ic_device_bath_color_light, colorLampOn = stringValue.equals("on")), null, null);
        }

        stringValue = deviceState.getOzone();
        if (!TextUtils.isEmpty(stringValue)) {
            ozoneButton.setCompoundDrawables(null, getStateDrawable(R.drawable.ic_device_bath_o3, ozoneOn = stringValue.equals("on")), null, null);
        }

        stringValue = deviceState.getOnOrOff();
        if (!TextUtils.isEmpty(stringValue)) {
            powerButton.setImageDrawable(getStateDrawable(R.drawable.ic_device_bath_power, powerOn = stringValue.equals("on")));

            // Device switched off: show every function as inactive.
            if (!powerOn) {
                steamOn = exhaustFanOn = lightingOn = colorLampOn = ozoneOn = false;
                // "-1" matches no spray number, so fetchDeviceState draws all three spray buttons
                // unlit.
                sprayMode = "-1";
                fetchDeviceState();
                steamButton.setCompoundDrawables(null, getStateDrawable(R.drawable.ic_device_bath_stream, false), null, null);
                exhaustFanButton.setCompoundDrawables(null, getStateDrawable(R.drawable.ic_device_bath_fan, false), null, null);
                lightingButton.setCompoundDrawables(null, getStateDrawable(R.drawable.ic_device_bath_light, false), null, null);
                colorLampButton.setCompoundDrawables(null, getStateDrawable(R.drawable.ic_device_bath_color_light, false), null, null);
                ozoneButton.setCompoundDrawables(null, getStateDrawable(R.drawable.ic_device_bath_o3, false), null, null);
            } else {
                // Power-on redraws the mode icons as well as the texts, since fromPublish is
                // false.
                this.refreshDisplay(false, true);
            }
        }

        // Every state message for this device ends any pending click indicator on the eight
        // function buttons, whether or not the message answered that click.
        clearLoadingIndicator(sprayButton1);
        clearLoadingIndicator(sprayButton2);
        clearLoadingIndicator(sprayButton3);
        clearLoadingIndicator(steamButton);
        clearLoadingIndicator(exhaustFanButton);
        clearLoadingIndicator(lightingButton);
        clearLoadingIndicator(colorLampButton);
        clearLoadingIndicator(ozoneButton);
    }
}
