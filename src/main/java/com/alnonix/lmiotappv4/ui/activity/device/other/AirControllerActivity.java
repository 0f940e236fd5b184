/*
 * Runs a control screen for one air-conditioning unit over MQTT through AirControllerApi. initData
 * loads the stored device record. Its callback wires the listeners, sizes the fan-speed bar,
 * builds the API and asks for the current state. applyState stores the five state strings, writes
 * them as JSON to the local database and redraws every view. Taps and seek-bar releases go through
 * sendControl, whose reply updates only the field it names and clears the spinners. Temperature
 * taps are debounced on a Handler, and onDestroy drops the API callbacks and any pending send.
 */
package com.alnonix.lmiotappv4.ui.activity.device.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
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
import com.alnonix.alnonix_mqtt_sdk.api.device.AirControllerApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.air_controller.AirControllerControl;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.air_controller.AirControllerState;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.xw.repo.BubbleConfigBuilder;
import com.xw.repo.BubbleSeekBar;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class AirControllerActivity extends BaseDeviceActivity implements View.OnClickListener, BubbleSeekBar.OnProgressChangedListener {

    /**
     * Both stay null until the loadDevice callback fills them, and every request passes deviceId2
     * to the API.
     */
    private String deviceTypeCode, deviceId2;

    private ConstraintLayout container;
    private TextView areaTv, actualTempTv, modeTv, fanSpeedTv, settingTempTv;
    private ImageButton powerBtn;
    private DrawableTextView coolModeTv, heatModeTv, dryModeTv, fanModeTv;
    private BubbleSeekBar windSpeedBar;

    /**
     * State strings from the unit: powerState is "1" or "0", workMode is one of cool, heat, dry,
     * fan or auto, and fanSpeed is one of low, mid, high or auto. They are filled by applyState or
     * by a control reply.
     */
    private String powerState, actualTemp, settingTemp, workMode, fanSpeed;

    /**
     * Built only inside the loadDevice callback, so it is null until the device record has loaded.
     */
    private AirControllerApi airControllerApi;
    private Handler handler = new Handler();
    /**
     * The single scheduled temperature send. Each new tap replaces it, so at most one is queued.
     */
    private Runnable pendingTempRunnable;

    /**
     * Holds the theme's resolved colorPrimary; its resourceId tints the icon of the selected mode.
     */
    private TypedValue typedValue;

    // Only devices of type "0001" offer the auto fan speed
    private boolean supportsAutoMode() {
        return TextUtils.equals(deviceTypeCode, "0001");
    }

    @Override
    public void onClick(View v) {
        // The power button toggles: a powerState of "1" sends "0", and any other value, including
        // null before the first reply, sends "1".
        switch (v.getId()) {
            case R.id.activity_device_air_controller_power_btn:
                sendControl("onoff", TextUtils.equals(powerState, "1") ? "0" : "1");
                return;
            default:
                // Only an explicit "0" blocks the other buttons, so a null state before the first
                // reply lets taps through.
                if (TextUtils.equals(powerState, "0")) {
                    showToast(R.string.device_air_open_first);
                    return;
                }
                switch (v.getId()) {
                    case R.id.activity_device_air_controller_temp_high_tv:
                        // Fan and dry modes take no set temperature, so the tap only shows a
                        // toast.
                        if (TextUtils.equals(workMode, "fan") || TextUtils.equals(workMode, "dry")) {
                            showToast(R.string.device_air_mode_can_not);
                        } else {
                            // adjustSettingTemp updates the display at once. An empty result means
                            // the current setting could not be parsed, so nothing is sent.
                            String settingTemp = adjustSettingTemp(true);
                            if (!TextUtils.isEmpty(settingTemp)) sendTempDelayed(settingTemp);
                        }
                        return;
                    case R.id.activity_device_air_controller_temp_low_tv:
                        if (TextUtils.equals(workMode, "fan") || TextUtils.equals(workMode, "dry")) {
                            showToast(R.string.device_air_mode_can_not);
                        } else {
                            String settingTemp = adjustSettingTemp(false);
                            if (!TextUtils.isEmpty(settingTemp)) sendTempDelayed(settingTemp);
                        }
                        return;
                    // Mode taps break instead of returning, so they fall through to
                    // showLoadingIndicator below.
                    case R.id.activity_device_air_controller_mode_cool_tv:
                        sendControl("mode", "cool");
                        break;
                    case R.id.activity_device_air_controller_mode_heat_tv:
                        sendControl("mode", "heat");
                        break;
                    case R.id.activity_device_air_controller_mode_dry_tv:
                        sendControl("mode", "dry");
                        break;
                    case R.id.activity_device_air_controller_mode_fan_tv:
                        sendControl("mode", "fan");
                        break;
                }
                break;
        }
        // The power button, the power-off toast and the temperature buttons return early, so they
        // get no indicator.
        showLoadingIndicator(v);
    }

    @Override
    protected void onDestroy() {
        // The API is created asynchronously, so the screen can close before it exists.
        if (airControllerApi != null) {
            airControllerApi.removeAllCallbacks();
        }
        // A null token clears every queued runnable, including a debounced temperature send, so it
        // cannot fire after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void applyState(AirControllerState.Value state) {
        powerState = state.getOnOff();
        actualTemp = state.getTempActual();
        settingTemp = state.getTempSetting();
        workMode = state.getMode();
        fanSpeed = state.getFanSpeed();

        // The same setting temperature is stored as the setting, cool and heat temperature. The
        // power state is not part of the stored JSON.
        RxUtils.runDbWithLifecycle(this, new Action() {
            @Override
            public void run() {
                DeviceStateRecv deviceStateRecv = new DeviceStateRecv();
                deviceStateRecv.setIndoorTemp(actualTemp);
                deviceStateRecv.setSettingTemp(settingTemp);
                deviceStateRecv.setCoolTemp(settingTemp);
                deviceStateRecv.setHeatTemp(settingTemp);
                deviceStateRecv.setModel(workMode);
                deviceStateRecv.setWindSpeed(fanSpeed);

                String newState = GsonUtil.newGson().toJson(deviceStateRecv);

                AppDatabase.getDatabase().getDeviceDao().updateDeviceState(deviceId, newState);
            }
        });

        // The views are redrawn right away, without waiting for the database write.
        updatePowerView();
        updateTempViews();
        updateModeView();
        updateFanSpeedView();
    }

    private void updatePowerView() {
        powerBtn.setSelected(TextUtils.equals(powerState, "1"));
    }

    private void updateTempViews() {
        actualTempTv.setText(getString(R.string.device_air_actual_temp, actualTemp));
        settingTempTv.setText(getString(R.string.device_air_setting_temp, settingTemp));
    }

    private void updateModeView() {
        // An unrecognised mode leaves the label empty, so modeTv shows only the "模式" (mode)
        // suffix.
        String workModeStr = "";
        switch (workMode) {
            case "cool":
                workModeStr = getString(R.string.device_air_cool);
                break;
            case "heat":
                workModeStr = getString(R.string.device_air_heat);
                break;
            case "dry":
                workModeStr = getString(R.string.device_air_dry);
                break;
            case "fan":
                workModeStr = getString(R.string.device_air_fan);
                break;
            case "auto":
                workModeStr = getString(R.string.device_air_auto);
                break;
        }

        modeTv.setText(String.format("%s模式", workModeStr));

        // Only four mode buttons exist, so "auto" leaves all four icons grey.
        tintModeIcon(coolModeTv, TextUtils.equals(workMode, "cool"));
        tintModeIcon(heatModeTv, TextUtils.equals(workMode, "heat"));
        tintModeIcon(dryModeTv, TextUtils.equals(workMode, "dry"));
        tintModeIcon(fanModeTv, TextUtils.equals(workMode, "fan"));
    }

    private void updateFanSpeedView() {
        String fanSpeedStr = "";
        // Bar positions 0 to 3 match the sections set up in initData; position 3 only exists when
        // supportsAutoMode is true. An unknown speed resets the bar to 0 with an empty label.
        switch (fanSpeed) {
            case "low":
                fanSpeedStr = getString(R.string.device_air_fan_speed_low);
                windSpeedBar.setProgress(0.0F);
                break;
            case "mid":
                fanSpeedStr = getString(R.string.device_air_fan_speed_mid);
                windSpeedBar.setProgress(1.0F);
                break;
            case "high":
                fanSpeedStr = getString(R.string.device_air_fan_speed_high);
                windSpeedBar.setProgress(2.0F);
                break;
            case "auto":
                fanSpeedStr = getString(R.string.device_air_auto);
                windSpeedBar.setProgress(3.0F);
                break;
            default:
                windSpeedBar.setProgress(0.0F);
                break;
        }

        fanSpeedTv.setText(String.format("风力%s", fanSpeedStr));
        // The bar is disabled unless the power state is exactly "1".
        windSpeedBar.setEnabled(TextUtils.equals(powerState, "1"));
    }

    private void tintModeIcon(TextView modeTextView, boolean isSelected) {
        // Index 1 is the top compound drawable. It is set back in the top slot after tinting, and
        // a view with no top icon is left alone.
        Drawable keepIcon = modeTextView.getCompoundDrawables()[1];
        if (keepIcon != null) {
            // The theme attribute was resolved with resolveRefs true, so resourceId names the
            // colour resource behind colorPrimary.
            DrawableCompat.setTint(keepIcon, ContextCompat.getColor(this, isSelected ?
                    typedValue.resourceId : R.color.device_switch_control_off_bg));
            modeTextView.setCompoundDrawables(null, keepIcon, null, null);
        }
    }

    private void requestState() {
        String seq = airControllerApi.getRandomSeq();
        airControllerApi.getState(deviceId2, deviceId, seq, new ErrorToastCallback<AirControllerState.Recv>() {
            @Override
            public void onSuccess(AirControllerState.Recv recv, int code, String msg) {
                // A null reply is ignored and the current views stay as they are.
                if (recv == null)
                    return;
                applyState(recv.getValue());
            }
        });
    }

    private void sendControl(@NonNull String subCmd, @NonNull String value) {
        String seq = airControllerApi.getRandomSeq();
        airControllerApi.control(deviceId2, deviceId, subCmd, value, seq, new ErrorToastCallback<AirControllerControl.Recv>() {
            @Override
            public void onSuccess(AirControllerControl.Recv recv, int code, String msg) {
                // The reply's subCmd decides which single field and view to update. An unknown
                // subCmd only clears the spinners.
                switch (recv.getSubCmd()) {
                    case "onoff":
                        powerState = recv.getValue();
                        updatePowerView();
                        break;
                    case "temp":
                        settingTemp = recv.getValue();
                        updateTempViews();
                        break;
                    case "mode":
                        workMode = recv.getValue();
                        updateModeView();
                        break;
                    case "fanspeed":
                        fanSpeed = recv.getValue();
                        updateFanSpeedView();
                        break;
                }
                // All five spinners are cleared whichever button started the request. Fan-speed
                // and temperature sends never show one.
                removeLoadingIndicator(powerBtn);
                removeLoadingIndicator(coolModeTv);
                removeLoadingIndicator(heatModeTv);
                removeLoadingIndicator(dryModeTv);
                removeLoadingIndicator(fanModeTv);
                // Every waiting 610 callback gets the first reply, so another request's reply can
                // answer this one, whose own reply then finds none: the unit's state is read back.
                if (!TextUtils.equals(recv.getSeq(), seq)) requestState();
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // Clearing here too keeps a spinner from staying up after a failed request.
                removeLoadingIndicator(powerBtn);
                removeLoadingIndicator(coolModeTv);
                removeLoadingIndicator(heatModeTv);
                removeLoadingIndicator(dryModeTv);
                removeLoadingIndicator(fanModeTv);
            }
        });
    }

    // Debounces temperature changes so only the last one within a second is sent
    private void sendTempDelayed(@NonNull String temp) {
        // Example: three quick taps up from 24 show 25, 26 and 27, but only "27" is sent, one
        // second after the last tap.
        if (pendingTempRunnable != null) {
            handler.removeCallbacks(pendingTempRunnable);
            pendingTempRunnable = null;
        }
        pendingTempRunnable = new Runnable() {
            @Override
            public void run() {
                sendControl("temp", temp);
            }
        };
        handler.postDelayed(pendingTempRunnable, 1000);
    }

    private String adjustSettingTemp(boolean isHigh) {
        try {
            // A null or non-numeric setting throws NumberFormatException, which becomes the empty
            // result that callers skip.
            int temp = Integer.parseInt(settingTemp);

            temp += isHigh ? 1 : -1;
            // The value is clamped to 16 through 30. Example: tapping up at 30 gives 31, which is
            // clamped back to 30, and 30 is still sent.
            temp = temp < 16 ? 16 : temp;
            temp = temp > 30 ? 30 : temp;

            // The field is updated now, so the next tap builds on it before the unit replies.
            settingTemp = String.valueOf(temp);
            settingTempTv.setText(getString(R.string.device_air_setting_temp, String.valueOf(temp)));
            return String.valueOf(temp);
        } catch (NumberFormatException ignored) {
            return "";
        }
    }

    private void showLoadingIndicator(View anchorView) {
        // A 12dp spinner is constrained to the top-end corner of the anchor inside the container.
        ProgressBar indicator = new ProgressBar(this);

        ConstraintLayout.LayoutParams params = new Constraints.LayoutParams(
                DensityUtils.dp2px(12.0F),
                DensityUtils.dp2px(12.0F));
        indicator.setLayoutParams(params);

        params.topToTop = anchorView.getId();
        params.endToEnd = anchorView.getId();

        // Any earlier spinner for the same anchor is removed first, so repeated taps do not stack
        // them.
        removeLoadingIndicator(anchorView);
        container.addView(indicator, params);

        // The tag records the spinner so removeLoadingIndicator can find it later.
        anchorView.setTag(indicator);
    }

    private void removeLoadingIndicator(View anchorView) {
        // A view that never showed a spinner has no View tag, so there is nothing to remove.
        if (!(anchorView.getTag() instanceof View)) {
            return;
        }
        View indicator = (View) anchorView.getTag();
        container.removeView(indicator);
    }

    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String type) {
        Intent intent = new Intent(context, AirControllerActivity.class);
        // The device id and type travel as the "deviceId" and "deviceType" extras.
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_air_controller;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        typedValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

        setSupportActionBar((Toolbar) findView(R.id.activity_device_air_controller_toolbar));
        enableHomeAsUp();

        container = (ConstraintLayout) findView(R.id.activity_device_air_controller_container);
        areaTv = (TextView) findView(R.id.activity_device_air_controller_area_tv);
        actualTempTv = (TextView) findView(R.id.activity_device_air_controller_temp_tv);
        modeTv = (TextView) findView(R.id.activity_device_air_controller_mode_tv);
        fanSpeedTv = (TextView) findView(R.id.activity_device_air_controller_speed_tv);
        settingTempTv = (TextView) findView(R.id.activity_device_air_controller_temp_setting_tv);
        powerBtn = (ImageButton) findView(R.id.activity_device_air_controller_power_btn);
        coolModeTv = (DrawableTextView) findView(R.id.activity_device_air_controller_mode_cool_tv);
        heatModeTv = (DrawableTextView) findView(R.id.activity_device_air_controller_mode_heat_tv);
        dryModeTv = (DrawableTextView) findView(R.id.activity_device_air_controller_mode_dry_tv);
        fanModeTv = (DrawableTextView) findView(R.id.activity_device_air_controller_mode_fan_tv);

        // All icons start grey until the first state reply says which mode is active.
        tintModeIcon(coolModeTv, false);
        tintModeIcon(heatModeTv, false);
        tintModeIcon(dryModeTv, false);
        tintModeIcon(fanModeTv, false);

        windSpeedBar = (BubbleSeekBar) findView(R.id.activity_device_air_controller_wind_speed_bar);

        subscribeDeviceStates();

        // Listeners are attached only inside this callback, so no tap can reach sendControl before
        // airControllerApi exists.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) {
                deviceName = deviceDetail.getDeviceName();
                deviceType = deviceDetail.getDeviceType();
                // The type code is read from zoneId and deviceId2 from communicationMode.
                // supportsAutoMode and every request depend on these two values.
                deviceTypeCode = deviceDetail.getZoneId();
                deviceId2 = deviceDetail.getCommunicationMode();

                setTitle(deviceName);

                areaTv.setText(deviceDetail.getSecondaryAreaName());

                findView(R.id.activity_device_air_controller_temp_low_tv).setOnClickListener(AirControllerActivity.this);
                findView(R.id.activity_device_air_controller_temp_high_tv).setOnClickListener(AirControllerActivity.this);

                powerBtn.setOnClickListener(AirControllerActivity.this);
                coolModeTv.setOnClickListener(AirControllerActivity.this);
                heatModeTv.setOnClickListener(AirControllerActivity.this);
                dryModeTv.setOnClickListener(AirControllerActivity.this);
                fanModeTv.setOnClickListener(AirControllerActivity.this);

                BubbleConfigBuilder configBuilder = windSpeedBar.getConfigBuilder();
                // With auto the bar spans 0 to 3 in three sections, which gives four stops;
                // without it, 0 to 2 gives three.
                configBuilder.sectionCount(supportsAutoMode() ? 3 : 2);
                configBuilder.sectionTextPosition(2);
                configBuilder.min(0.0F);
                configBuilder.max(supportsAutoMode() ? 3.0F : 2.0F);
                configBuilder.build();

                windSpeedBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
                    @NonNull
                    @Override
                    public SparseArray<String> onCustomize(int sectionCount, @NonNull SparseArray<String> array) {
                        // Labels are keyed by bar position, in the same order updateFanSpeedView
                        // and getProgressOnActionUp use.
                        array.clear();
                        array.put(0, getString(R.string.device_air_fan_speed_low));
                        array.put(1, getString(R.string.device_air_fan_speed_mid));
                        array.put(2, getString(R.string.device_air_fan_speed_high));
                        if (supportsAutoMode()) {
                            array.put(3, getString(R.string.device_air_auto));
                        }
                        return array;
                    }
                });

                windSpeedBar.setOnProgressChangedListener(AirControllerActivity.this);

                // The API is built from the base activity's MQTT server, user hash and host id.
                // The state request follows directly because it needs the API.
                airControllerApi = new AirControllerApi(AirControllerActivity.this.getMqttServer(), AirControllerActivity.this.getUserIdHash(), AirControllerActivity.this.getHostId());

                requestState();
            }
        });
    }

    /**
     * Fan speed is sent only when the finger lifts, not while dragging.
     */
    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

    }

    @Override
    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        // Maps bar stops back to speed names, the reverse of updateFanSpeedView. No spinner is
        // shown here, and the bar is already disabled while the power is off.
        switch (progress) {
            case 0:
                sendControl("fanspeed", "low");
                break;
            case 1:
                sendControl("fanspeed", "mid");
                break;
            case 2:
                sendControl("fanspeed", "high");
                break;
            case 3:
                sendControl("fanspeed", "auto");
                break;
        }
    }

    @Override
    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

    }
}
