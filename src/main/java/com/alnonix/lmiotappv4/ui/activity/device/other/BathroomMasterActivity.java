/*
 * Shows a bathroom master device as eight buttons: a power button plus seven functions, each with
 * an on flag, a drawable and a control id. initData finds the views and tints every button to the
 * off colour. Once the device record loads, it binds clicks, builds the API, registers for state
 * changes and queries the device once for its RSSI. A tap sends one control command and at once
 * applies a partial local state. Pushed reports go through the same applyState, which updates only
 * the functions they carry and derives the power button from all seven flags.
 */
package com.alnonix.lmiotappv4.ui.activity.device.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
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

import io.reactivex.functions.Consumer;

public class BathroomMasterActivity extends BaseDeviceActivity implements View.OnClickListener {
    private TextView nameText;
    private TextView statusText;
    private ImageButton onOffButton;
    private ImageButton lightingButton;
    private ImageButton nightLightButton;
    private ImageButton showerButton;
    private ImageButton lowWarmButton;
    private ImageButton highWarmButton;
    private ImageButton airChangeButton;
    private ImageButton windButton;

    /**
     * Last applied state of each function. onClick reads these to choose the toggle direction, and
     * applyState keeps them in step with the buttons.
     */
    private boolean lightingOn;
    private boolean nightLightOn;
    private boolean showerOn;
    private boolean lowWarmOn;
    private boolean highWarmOn;
    private boolean airChangeOn;
    private boolean windOn;

    /**
     * One Drawable per button, kept so updateButton can re-tint the same object on every state
     * change.
     */
    private Drawable lightDrawable;
    private Drawable nightLightDrawable;
    private Drawable showerDrawable;
    private Drawable lowWarmDrawable;
    private Drawable highWarmDrawable;
    private Drawable airChangeDrawable;
    private Drawable windDrawable;
    private Drawable onOffDrawable;

    /**
     * The resolved theme colorPrimary. Its resourceId is the active tint, so it must be set before
     * the first updateButton call.
     */
    protected TypedValue primaryColor;
    private DeviceBaseApi deviceApi;

    private void findViews() {
        nameText = findView(R.id.activity_device_bathroom_master_name_tv);
        progressBar = findView(R.id.activity_device_bathroom_master_state_pb);
        statusText = findView(R.id.activity_device_bathroom_master_status_tv);

        onOffButton = findView(R.id.activity_device_bathroom_master_fun_1);
        lightingButton = findView(R.id.activity_device_bathroom_master_fun_2);
        nightLightButton = findView(R.id.activity_device_bathroom_master_fun_3);
        showerButton = findView(R.id.activity_device_bathroom_master_fun_4);
        lowWarmButton = findView(R.id.activity_device_bathroom_master_fun_5);
        highWarmButton = findView(R.id.activity_device_bathroom_master_fun_6);
        airChangeButton = findView(R.id.activity_device_bathroom_master_fun_7);
        windButton = findView(R.id.activity_device_bathroom_master_fun_8);

    }

    /**
     * Shows the loading indicator and asks for the current state. The reply only stores the RSSI
     * from its first entry and never touches the buttons.
     */
    private void refreshDeviceState() {
        setLoading(true);
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv stateRecv, int code, String msg) {
                setLoading(false);
                if (stateRecv.getStateList() != null && !stateRecv.getStateList().isEmpty()) {
                    DeviceState.State state = stateRecv.getStateList().get(0);
                    String rssi = String.valueOf(state.getRssi());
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

    /**
     * Runs once: onOffDrawable is assigned last, so the null check stays true until every drawable
     * has loaded. colorPrimary is resolved first because the updateButton calls below read it, and
     * all eight buttons start in the off colour.
     */
    private void loadDrawables() {
        if (onOffDrawable == null) {
            primaryColor = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, primaryColor, true);
            lightDrawable = getResources().getDrawable(R.drawable.ic_device_bathroom_master_light);
            nightLightDrawable = getResources().getDrawable(R.drawable.ic_device_bathroom_master_night_light);
            showerDrawable = getResources().getDrawable(R.drawable.ic_device_bathroom_master_shower);
            lowWarmDrawable = getResources().getDrawable(R.drawable.ic_device_bathroom_master_low_warm);
            highWarmDrawable = getResources().getDrawable(R.drawable.ic_device_bathroom_master_high_warm);
            airChangeDrawable = getResources().getDrawable(R.drawable.ic_device_bathroom_master_air_change);
            windDrawable = getResources().getDrawable(R.drawable.ic_device_bathroom_master_wind);
            onOffDrawable = getResources().getDrawable(R.drawable.ic_device_bathroom_master_onoff);
            updateButton(onOffButton, onOffDrawable, false);
            updateButton(lightingButton, lightDrawable, false);
            updateButton(nightLightButton, nightLightDrawable, false);
            updateButton(showerButton, showerDrawable, false);
            updateButton(lowWarmButton, lowWarmDrawable, false);
            updateButton(highWarmButton, highWarmDrawable, false);
            updateButton(airChangeButton, airChangeDrawable, false);
            updateButton(windButton, windDrawable, false);
        }
    }


    private void updateButton(ImageButton ib, Drawable drawable, boolean active) {
        // Tints the drawable in place, with the primary colour when active and the fixed off
        // colour otherwise, then sets it on the button. Reading primaryColor.resourceId as a
        // colour relies on colorPrimary pointing at a colour resource.
        DrawableCompat.setTint(drawable, ContextCompat
                .getColor(this, active ? primaryColor.resourceId : R.color.device_switch_control_off_bg));
        ib.setImageDrawable(drawable);
    }


    /**
     * Called only after the device record loads, so taps before then do nothing. The container and
     * the detail button share this same handler.
     */
    private void bindClicks() {
        onOffButton.setOnClickListener(this);
        lightingButton.setOnClickListener(this);
        nightLightButton.setOnClickListener(this);
        showerButton.setOnClickListener(this);
        lowWarmButton.setOnClickListener(this);
        highWarmButton.setOnClickListener(this);
        airChangeButton.setOnClickListener(this);
        windButton.setOnClickListener(this);
        findView(R.id.activity_device_bathroom_master_container).setOnClickListener(this);
        findView(R.id.activity_device_bathroom_master_detail_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_device_bathroom_master_detail_btn:
                // Opens the detail screen for a result and passes the name view.
                startDetailForResult(nameText);
                break;

            case R.id.activity_device_bathroom_master_container:
                // A tap on the outer container closes the screen.
                onBackPressed();
                break;

            case R.id.activity_device_bathroom_master_fun_1:
                // The power button only turns everything off
                sendControl("onoff", "off");
                // The local state marks all seven functions off, so the screen updates before any
                // report arrives. status is set too, but applyState reads only the seven function
                // fields.
                DeviceStateRecv state = new DeviceStateRecv();
                state.setStatus("off");
                state.setLighting("off");
                state.setNightLight("off");
                state.setShower("off");
                state.setLowWarm("off");
                state.setHighWarm("off");
                state.setAirChange("off");
                state.setWind("off");
                applyState(state);
                break;

            case R.id.activity_device_bathroom_master_fun_2:
                // The flag is read twice before applyState flips it, so the command and the local
                // state target the same value. For example, with lightingOn false, "lighting"/"on"
                // is sent, and the local state sets lighting on, which makes lightingOn true and
                // lights the power button.
                sendControl("lighting", lightingOn ? "off" : "on");
                state = new DeviceStateRecv();
                state.setLighting(lightingOn ? "off" : "on");
                applyState(state);
                break;

            case R.id.activity_device_bathroom_master_fun_3:
                // Same toggle pattern as lighting, with the id "night_light". Each function below
                // differs only in its id, flag, setter and button.
                sendControl("night_light", nightLightOn ? "off" : "on");
                state = new DeviceStateRecv();
                state.setNightLight(nightLightOn ? "off" : "on");
                applyState(state);
                break;

            case R.id.activity_device_bathroom_master_fun_4:
                sendControl("shower", showerOn ? "off" : "on");
                state = new DeviceStateRecv();
                state.setShower(showerOn ? "off" : "on");
                applyState(state);
                break;

            case R.id.activity_device_bathroom_master_fun_5:
                sendControl("low_warm", lowWarmOn ? "off" : "on");
                state = new DeviceStateRecv();
                state.setLowWarm(lowWarmOn ? "off" : "on");
                applyState(state);
                break;

            case R.id.activity_device_bathroom_master_fun_6:
                sendControl("high_warm", highWarmOn ? "off" : "on");
                state = new DeviceStateRecv();
                state.setHighWarm(highWarmOn ? "off" : "on");
                applyState(state);
                break;

            case R.id.activity_device_bathroom_master_fun_7:
                sendControl("air_change", airChangeOn ? "off" : "on");
                state = new DeviceStateRecv();
                state.setAirChange(airChangeOn ? "off" : "on");
                applyState(state);
                break;

            case R.id.activity_device_bathroom_master_fun_8:
                sendControl("wind", windOn ? "off" : "on");
                state = new DeviceStateRecv();
                state.setWind(windOn ? "off" : "on");
                applyState(state);
                break;

            default:
                break;
        }
    }

    /**
     * Sends one function id with "on" or "off". The indicator shows until either callback hides
     * it, and only a failure runs the base handling.
     */
    private void sendControl(String funId, String status) {
        setLoading(true);
        deviceApi.control(deviceId, deviceType, funId, status,
                new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String s, int code, String msg) {
                        setLoading(false);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        setLoading(false);
                    }
                });
    }

    /**
     * Updates only the functions whose field is non-empty, so a one-field state from onClick
     * leaves the other buttons as they were. Any non-empty value other than "on" counts as off.
     */
    private void applyState(DeviceStateRecv state) {
        boolean isOn = false;
        // Any state, local or pushed, hides the indicator here, so after a tap the indicator that
        // sendControl just showed is hidden again at once.
        setLoading(false);

        String onOff = state.getLighting();
        if (!TextUtils.isEmpty(onOff)) {
            lightingOn = TextUtils.equals(onOff, "on");
            lightingButton.setSelected(lightingOn);
            updateButton(lightingButton, lightDrawable, lightingOn);
        }

        onOff = state.getNightLight();
        if (!TextUtils.isEmpty(onOff)) {
            nightLightOn = TextUtils.equals(onOff, "on");
            nightLightButton.setSelected(nightLightOn);
            updateButton(nightLightButton, nightLightDrawable, nightLightOn);
        }

        onOff = state.getShower();
        if (!TextUtils.isEmpty(onOff)) {
            showerOn = TextUtils.equals(onOff, "on");
            showerButton.setSelected(showerOn);
            updateButton(showerButton, showerDrawable, showerOn);
        }

        onOff = state.getLowWarm();
        if (!TextUtils.isEmpty(onOff)) {
            lowWarmOn = TextUtils.equals(onOff, "on");
            lowWarmButton.setSelected(lowWarmOn);
            updateButton(lowWarmButton, lowWarmDrawable, lowWarmOn);
        }

        onOff = state.getHighWarm();
        if (!TextUtils.isEmpty(onOff)) {
            highWarmOn = TextUtils.equals(onOff, "on");
            highWarmButton.setSelected(highWarmOn);
            updateButton(highWarmButton, highWarmDrawable, highWarmOn);
        }

        onOff = state.getAirChange();
        if (!TextUtils.isEmpty(onOff)) {
            airChangeOn = TextUtils.equals(onOff, "on");
            airChangeButton.setSelected(airChangeOn);
            updateButton(airChangeButton, airChangeDrawable, airChangeOn);
        }

        onOff = state.getWind();
        if (!TextUtils.isEmpty(onOff)) {
            windOn = TextUtils.equals(onOff, "on");
            windButton.setSelected(windOn);
            updateButton(windButton, windDrawable, windOn);
        }

        // The device counts as running while any function is on
        if (lightingOn || nightLightOn || showerOn || lowWarmOn || highWarmOn
                || airChangeOn || windOn) {
            isOn = true;
        }
        // The power button and status text follow the combined flags, including functions this
        // state did not carry. For example, a state that turns only wind off still shows running
        // while lighting is on.
        onOffButton.setSelected(isOn);
        updateButton(onOffButton, onOffDrawable, isOn);
        statusText.setText(isOn ? "设备启动中" : "设备关闭中");
    }

    /**
     * Only the device id is passed; the type comes from the loaded device record.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent starter = new Intent(context, BathroomMasterActivity.class);
        starter.putExtra("deviceId", deviceId);
        context.startActivity(starter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // findViews must run before loadDrawables, which tints and sets drawables on the buttons
        // it finds.
        findViews();
        loadDrawables();

        subscribeDeviceStates();
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail d) throws Exception {
                deviceName = d.getDeviceName();
                // The API type joins the device type and zone id; for example, "A" and zone 3 give
                // "A3".
                deviceType = d.getDeviceType() + d.getZoneId();
                nameText.setText(deviceName);

                bindClicks();

                // refreshDeviceState below uses deviceApi, so the API must be built before that
                // call.
                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();

                registerStateChange();
                refreshDeviceState();
            }
        });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv recv) {
        // Reports for other devices are ignored. A matching report may carry several function
        // fields, and all of them are applied in one call.
        if (TextUtils.equals(recv.getId(), deviceId)) {
            applyState(recv);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_bathroom_master;
    }
}
