/*
 * Shows the control screen for one color light. After the device record loads, the callback fills
 * the header, wires a brightness slider, a color picker and a color-temperature slider, builds the
 * MQTT device API and requests the current state. Only one control panel is visible at a time, and
 * the change button's tag tracks which one. User input becomes command strings sent through
 * sendControl (brightness digits or "hue#saturation") or through sendColorTemp. Incoming state
 * reports update the brightness text, the brightness slider and the color temperature, and the
 * tracking flag keeps a report from moving the brightness thumb while the user drags it.
 */
package com.alnonix.lmiotappv4.ui.activity.device.a_switch;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.view.CustomColorPickerView;

import io.reactivex.functions.Consumer;

public class ColorLightSwitchActivity extends BaseDeviceActivity implements View.OnClickListener {
    private ImageView icon;
    private TextView nameText;
    private TextView stateText;
    private AppCompatSeekBar brightnessSeekBar;
    private CustomColorPickerView colorPicker;
    private AppCompatSeekBar colorTempSeekBar;
    private Button changeButton;

    private DeviceBaseApi deviceApi;
    /**
     * True only while the user's finger is on the brightness slider; its touch callbacks set and
     * clear it, and onDeviceStateChanged reads it.
     */
    private boolean tracking;
    /**
     * Looked up from DeviceTypeUtils once the device record loads; until then it is null and
     * isColorTempMode returns false.
     */
    private String colorType;

    /**
     * Decides which second panel the change button reveals: "1" selects the color-temperature
     * slider, and any other value, including null, selects the color picker.
     */
    private boolean isColorTempMode() {
        return TextUtils.equals(colorType, "1");
    }

    /**
     * Toggles between the brightness panel (tag 0) and the color panel (tag 1). The tag is set
     * only when the device supports color; otherwise the load callback hides the button, so it is
     * never clicked. Going back to brightness hides both second panels, so whichever one was
     * showing is covered.
     */
    private void switchControlMode() {
        int tag = (int) changeButton.getTag();
        if (tag == 0) {// 切换到色温和色调
            changeButton.setText(R.string.device_color_light_change_brightness);
            changeButton.setTag(1);
            brightnessSeekBar.setVisibility(View.GONE);
            if (isColorTempMode()) {
                colorTempSeekBar.setVisibility(View.VISIBLE);
            } else {
                colorPicker.setVisibility(View.VISIBLE);
            }
        } else if (tag == 1) {// 切换到亮度模式
            changeButton.setText(isColorTempMode() ? R.string.device_color_light_change_color_temp : R.string.device_color_light_change_color);
            changeButton.setTag(0);
            brightnessSeekBar.setVisibility(View.VISIBLE);
            colorPicker.setVisibility(View.GONE);
            colorTempSeekBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_switch_color_light_change_btn:
                switchControlMode();
                break;
            case R.id.device_switch_color_light_detail_btn:
                startDetailForResult(nameText);
                break;
            case R.id.device_switch_color_light_container:
                onBackPressed();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_switch_color_light;
    }

    @Override
    protected void onDestroy() {
        // Drops the callbacks registered on the API before teardown; deviceApi stays null when no
        // host id was present, hence the check.
        if (null != deviceApi) {
            deviceApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    @Override
    protected void initData(Bundle state) {
        icon = findView(R.id.device_switch_color_light_icon_iv);
        nameText = findView(R.id.device_switch_color_light_name_tv);
        progressBar = findView(R.id.device_switch_color_light_state_pb);
        stateText = findView(R.id.device_switch_color_light_state_tv);
        brightnessSeekBar = findView(R.id.device_switch_color_light_control_sb);
        colorPicker = findView(R.id.device_switch_color_light_control_cp);
        colorTempSeekBar = findView(R.id.device_switch_color_light_control_color_temp_sb);
        changeButton = findView(R.id.device_switch_color_light_change_btn);
        Button detailBtn = findView(R.id.device_switch_color_light_detail_btn);
        findView(R.id.device_switch_color_light_container).setOnClickListener(this);
        subscribeDeviceStates();
        // Everything below runs only after the device record arrives, so the listeners, deviceApi
        // and the first state request all depend on this callback.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail device) {
                deviceName = device.getDeviceName();
                // The zone id is appended to the raw type; this combined key is what
                // DeviceTypeUtils, the icon lookup and every API call receive.
                deviceType = device.getDeviceType() + device.getZoneId();
                colorType = DeviceTypeUtils.getInstant().getColorType(deviceType);
                nameText.setText(deviceName);
                stateText.setText(getString(R.string.device_color_light_brightness, "0"));
                icon.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, device.getDeviceImg()));
                // Each load starts on the brightness panel, which matches the tag 0 set below.
                brightnessSeekBar.setVisibility(View.VISIBLE);
                colorPicker.setVisibility(View.GONE);
                colorTempSeekBar.setVisibility(View.GONE);
                if (DeviceTypeUtils.getInstant().supportColor(deviceType)) {
                    changeButton.setTag(0);
                    changeButton.setText(isColorTempMode() ? R.string.device_color_light_change_color_temp : R.string.device_color_light_change_color);
                    changeButton.setOnClickListener(ColorLightSwitchActivity.this);
                } else {
                    changeButton.setVisibility(View.GONE);
                }
                detailBtn.setOnClickListener(ColorLightSwitchActivity.this);
                brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Only user drags update the label here; a setProgress call from a state
                        // report leaves the text to onDeviceStateChanged.
                        if (b) {
                            String text = i + "%";
                            stateText.setText(getString(R.string.device_color_light_brightness, text));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        tracking = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The command is sent once on release rather than on each step, so
                        // dragging from 20 to 75 sends the single string "75".
                        tracking = false;
                        int progress = seekBar.getProgress();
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
                            // Hue in degrees is rescaled to 0–255 by dividing by 359 and
                            // multiplying by 255, then truncated; saturation and value go from 0–1
                            // to 0–255. Example: a pick with hue 180, saturation 0.5 and value 1
                            // gives "127", "127" and "255", and the payload "127#127".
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

                // 色温
                colorTempSeekBar.setMax(500);
                // Progress runs 0–500 after setMax; only the value at release is sent, and it goes
                // through sendColorTemp rather than sendControl.
                colorTempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        sendColorTemp(String.valueOf(progress));
                    }
                });

                // Without a host id the method stops here. deviceApi stays null, so sendControl
                // and sendColorTemp return at once and no state is requested, although the
                // listeners above are already attached.
                if (TextUtils.isEmpty(getHostId())) {
                    showToast(R.string.no_host);
                    return;
                }
                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();
                registerStateChange();
                // 获取状态
                loadDeviceState();
            }
        });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv message) {
        // Reports for other devices are ignored; any report for this device clears the loading
        // indicator, even one that carries no brightness.
        if (TextUtils.equals(message.getId(), deviceId)) {
            setLoading(false);
            // Brightness comes from the on/off field, falling back to status; a value such as "75"
            // is shown as "75%" and sets slider progress 75.
            String binaryState = message.getOnOrOff();
            if (TextUtils.isEmpty(binaryState)) {
                binaryState = message.getStatus();
            }
            if (TextUtils.isEmpty(binaryState)) {
                return;
            }
            String text = binaryState + "%";
            stateText.setText(getString(R.string.device_color_light_brightness, text));
            try {
                int brightness = Integer.parseInt(binaryState);
                // While the user drags, the label still updates but the thumb stays where the
                // finger is.
                if (!tracking) {
                    brightnessSeekBar.setProgress(brightness);
                }
            } catch (NumberFormatException e) {
                Logger.d(e.toString());
            }
            String colorTemp = message.getColorTemp();
            if (!TextUtils.isEmpty(colorTemp)) {
                try {
                    // The reported temperature maps directly onto slider progress, which the seek
                    // bar clamps to its 0–500 range.
                    int temp = Integer.parseInt(colorTemp);
                    colorTempSeekBar.setProgress(temp);
                } catch (NumberFormatException e) {
                    Logger.d(e, "color temp format");
                }
            }
        }
    }

    /**
     * Sends a brightness or color payload; the device's next state report, not the callback's
     * success, confirms the change on screen.
     */
    private void sendControl(String state) {
        if (null == deviceApi) {
            return;
        }
        // Brightness values show the loading indicator until the next state report for this
        // device or a failed send. Color payloads containing "#" never do.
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
     * Unlike sendControl, a successful send clears the loading indicator itself, so the spinner
     * does not wait for a state report.
     */
    private void sendColorTemp(String temp) {
        if (null == deviceApi) {
            return;
        }
        setLoading(true);
        deviceApi.controlColorTemp(deviceId, deviceType, temp, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String message) {
                setLoading(false);
            }

            @Override
            public void onFailure(int id, String errMsg) {
                super.onFailure(id, errMsg);
                setLoading(false);
            }
        });
    }

    /**
     * Color.colorToHSV fills in hue in degrees from 0 to 360, and saturation and value from 0 to
     * 1.
     */
    private float[] toHsv(int rgb) {
        float[] hsv = new float[3];
        Color.colorToHSV(rgb, hsv);
        return hsv;
    }

    /**
     * Called only after deviceApi is built in the load callback. It reads the first entry of the
     * returned state list, stores its signal strength and, when both hue and saturation are
     * present, paints the picker and tints the icon.
     */
    private void loadDeviceState() {
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv recv, int code, String message) {
                if (null == recv.getStateList() || recv.getStateList().isEmpty()) {
                    return;
                }
                DeviceState.State state = recv.getStateList().get(0);
                String rssi = String.valueOf(state.getRssi());
                DeviceSyncManager.updateRssi(deviceId, rssi);
                String hue = state.getHue();
                String saturate = state.getSaturate();
                if (TextUtils.isEmpty(hue) || TextUtils.isEmpty(saturate)) {
                    return;
                }
                // 根据饱和度和色调适配界面颜色
                float hueF = Float.parseFloat(hue);
                hueF *= 3.6f;
                float saturateF = Float.parseFloat(saturate) / 100;
                int color = Color.HSVToColor(new float[]{hueF, saturateF, 1f});
                colorPicker.selectColor(color);
                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color));
            }

            @Override
            public void onFailure(int id, String errMsg) {
                super.onFailure(id, errMsg);
                setLoading(false);
            }
        });
    }
}
