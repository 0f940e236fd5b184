/*
 * Shows the control screen for a color device with a power button, a brightness slider and a color
 * picker. After the device record loads, the callback wires these controls, creates the MQTT
 * device API and requests the current state. Commands go out through sendControl as "on"/"off", a
 * brightness number or "hue#saturation". State reports come back through onDeviceStateChanged,
 * which updates the brightness, the power button and, through applyColor, the picker and the icon
 * tint. The hue and saturate fields and two ready flags are shared by the report handler,
 * loadDeviceState and applyColor, so a color is applied only once both parts are known.
 */
package com.alnonix.lmiotappv4.ui.activity.device.a_switch;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.view.CustomColorPickerView;

import java.util.List;

import io.reactivex.functions.Consumer;

public class ColorSwitchActivity extends BaseDeviceActivity implements View.OnClickListener {
    private ImageView icon;
    private TextView nameText;
    private TextView stateText;
    private CustomColorPickerView colorPicker;
    private AppCompatSeekBar brightnessSeekBar;
    private ImageButton controlButton;

    private DeviceBaseApi deviceApi;
    /**
     * Set while the brightness slider is being dragged, so that incoming reports do not move the
     * thumb.
     */
    private boolean tracking;
    /**
     * Mirrors the last reported power state. It changes only when a report arrives, not when a
     * command is sent, so taps made before a report arrives send the same command.
     */
    private boolean powerOn = false;

    private String hue = "";
    private String saturate = "";
    /**
     * Each flag is raised when its value arrives, and applyColor lowers both after it runs, so a
     * hue from one report waits for a saturation from the same report or a later one.
     */
    private boolean hueReady = false;
    private boolean saturateReady = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_switch_color_control_btn:
                // Chooses the command from the reported state: "off" when the device is on,
                // otherwise "on".
                sendControl(powerOn ? "off" : "on");
                break;
            case R.id.device_switch_color_detail_btn:
                startDetailForResult(nameText);
                break;
            case R.id.device_switch_color_container:
                onBackPressed();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_switch_color;
    }

    @Override
    protected void onDestroy() {
        if (null != deviceApi) {
            deviceApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    @Override
    protected void initData(Bundle state) {
        icon = findView(R.id.device_switch_color_icon_iv);
        nameText = findView(R.id.device_switch_color_name_tv);
        progressBar = findView(R.id.device_switch_color_state_pb);
        stateText = findView(R.id.device_switch_color_state_tv);
        colorPicker = findView(R.id.device_switch_color_control_cp);
        brightnessSeekBar = findView(R.id.device_switch_color_control_sb);
        controlButton = findView(R.id.device_switch_color_control_btn);
        Button detailBtn = findView(R.id.device_switch_color_detail_btn);

        findView(R.id.device_switch_color_container).setOnClickListener(this);
        subscribeDeviceStates();
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail device) {
                deviceName = device.getDeviceName();
                deviceType = device.getDeviceType() + device.getZoneId();
                nameText.setText(deviceName);
                stateText.setText(getString(R.string.device_color_light_brightness, "0"));
                icon.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, device.getDeviceImg()));

                controlButton.setOnClickListener(ColorSwitchActivity.this);
                detailBtn.setOnClickListener(ColorSwitchActivity.this);

                brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        if (b) {
                            // Progress is shown and sent with an offset of one, so progress 0
                            // becomes 1% and the slider never sends 0; onDeviceStateChanged
                            // subtracts the same one.
                            String text = (i + 1) + "%";
                            stateText.setText(getString(R.string.device_color_light_brightness, text));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        tracking = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        tracking = false;
                        // Sent once on release; for example, progress 49 sends "50".
                        int progress = seekBar.getProgress() + 1;
                        sendControl(String.valueOf(progress));
                    }
                });
                colorPicker.setActionMode(CustomColorPickerView.ActionMode.LAST);
                // 先获取色调在获取饱和度
                colorPicker.setColorListener(new CustomColorPickerView.ColorChangeListener() {
                    @Override
                    public void onColorSelected(CustomColorPickerView.PickedColor pickedColor, boolean isUser) {
                        if (isUser) {
                            int rgb = pickedColor.getColor();
                            float[] hsv = toHsv(rgb);// 分别对应色调、饱和度、亮度
                            // Hue 180° with saturation 0.5 becomes "127#127". toHsv has already
                            // tinted the icon with the picked color before this payload is built.
                            String hue = "" + (int) ((hsv[0] / 359f) * 255f);
                            String saturate = "" + (int) ((hsv[1]) * 255f);
                            String luminance = "" + (int) ((hsv[2]) * 255f);
                            // 色调、饱和度、亮度均为0时不发送数据
                            if (hue.equals("0") && saturate.equals("0") && luminance.equals("0")) {
                                return;
                            }
                            // 先发送色调，再发送饱和度
                            String color = hue + "#" + saturate;
                            sendControl(color);
                        }
                    }
                });

                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();
                registerStateChange();
                // 获取设备状态
                loadDeviceState();
            }
        });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv message) {
        if (TextUtils.equals(message.getId(), deviceId)) {
            setLoading(false);
            // Brightness arrives in the lumin field: "50" shows "50%" and sets progress 49, except
            // while the user is dragging. A non-numeric value is still displayed, and the parse
            // failure is only logged.
            String luminance = message.getLumin();
            if (!TextUtils.isEmpty(luminance)) {
                String text = luminance + "%";
                stateText.setText(getString(R.string.device_color_light_brightness, text));
                try {
                    int brightness = Integer.parseInt(luminance);
                    if (!tracking) {
                        brightnessSeekBar.setProgress(brightness - 1);
                    }
                } catch (NumberFormatException e) {
                    Logger.d(e.toString());
                }
            }
            // 开关状态
            String binaryState = message.getOnOrOff();
            // The on/off field falls back to status. Only the exact string "on" counts as on, and
            // any other non-empty value counts as off; the button background and tint follow that
            // result.
            if (TextUtils.isEmpty(binaryState)) {
                binaryState = message.getStatus();
            }
            if (!TextUtils.isEmpty(binaryState)) {
                powerOn = TextUtils.equals(binaryState, "on");
                controlButton.setBackgroundResource(powerOn ? R.drawable.shape_device_switch_light_control_on_bg : R.drawable.shape_device_switch_light_control_off_bg);
                ImageViewCompat.setImageTintList(controlButton, ColorStateList.valueOf(powerOn ? ContextCompat.getColor(this, R.color.origin) : ContextCompat.getColor(this, R.color.device_bg)));
            }
            // 色调不为空时更新一次，饱和度更新一次后恢复状态
            String hueState = message.getHue();
            if (!TextUtils.isEmpty(hueState)) {
                hue = hueState;
                hueReady = true;
                // applyColor runs after each field arrives. It paints only when both flags are
                // raised, using whatever hue and saturate values are stored at that moment.
                applyColor();
            }
            String saturateState = message.getSaturate();
            if (!TextUtils.isEmpty(saturateState)) {
                saturate = saturateState;
                saturateReady = true;
                applyColor();
            }
        }
    }

    /**
     * The listeners that call this are attached in the same load callback that builds deviceApi,
     * so deviceApi exists before any user input reaches here.
     */
    private void sendControl(String state) {
        // Brightness and power commands show loading until the next state report for this device
        // or a failed send. Color payloads never do.
        if (!state.contains("#")) {
            setLoading(true);
        }
        deviceApi.controlDevice(deviceId, deviceType, state, new ErrorToastCallback<String>() {
            @Override
            public void onFailure(int id, String errMsg) {
                super.onFailure(id, errMsg);
                setLoading(false);
            }
        });
    }

    /**
     * Besides converting the color, this tints the icon with the picked color, so the icon follows
     * the picker immediately instead of waiting for a report.
     */
    private float[] toHsv(int rgb) {
        applyTint(rgb);
        float[] hsv = new float[3];
        Color.colorToHSV(rgb, hsv);
        return hsv;
    }

    private void applyTint(int color) {
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color));
    }

    private void loadDeviceState() {
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv recv, int code, String message) {
                // Loading is cleared on any successful reply, even one with an empty state list.
                setLoading(false);
                List<DeviceState.State> stateList = recv.getStateList();
                if (null == stateList || stateList.isEmpty()) {
                    return;
                }
                DeviceState.State state = stateList.get(0);
                String rssi = String.valueOf(state.getRssi());
                DeviceSyncManager.updateRssi(deviceId, rssi);
                // Both flags are forced up so that applyColor runs at once; if either value is
                // empty, it paints nothing but still lowers the flags.
                hue = state.getHue();
                saturate = state.getSaturate();
                hueReady = true;
                saturateReady = true;
                applyColor();
            }

            @Override
            public void onFailure(int id, String errMsg) {
                super.onFailure(id, errMsg);
                setLoading(false);
            }
        });
    }

    /**
     * Turns the stored hue and saturation into a color: hue × 3.6 as degrees, saturation / 100,
     * and value 1. Example: hue "25" and saturation "50" give 90° at 0.5, a pale yellow-green.
     */
    private void applyColor() {
        if (!hueReady || !saturateReady) {
            return;
        }
        if (!TextUtils.isEmpty(hue) && !TextUtils.isEmpty(saturate)) {
            // 根据饱和度和色调适配界面颜色
            float hueF = Float.parseFloat(hue);
            hueF *= 3.6f;
            float saturateF = Float.parseFloat(saturate) / 100;
            int color = Color.HSVToColor(new float[]{hueF, saturateF, 1f});
            colorPicker.selectColor(color);
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color));
        }
        // The flags are lowered whether or not a color was painted, so the next pair must arrive
        // fresh.
        hueReady = false;
        saturateReady = false;
    }

    /**
     * Puts the id and type under the extras "deviceId" and "deviceType", then starts this screen
     * from the given context.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent intent = new Intent(context, ColorSwitchActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }
}
