/*
 * Screen for one light that has brightness, color temperature and, for some types, color. Once the
 * device detail loads, the callback picks controls by color type, wires the listeners and builds
 * the API object, then asks for the current state. State reports come in through
 * onDeviceStateChanged and update the power button, the bars, the color picker and the icon tint.
 * User input goes back out as brightness percentages, "on"/"off", "h#s#v" color strings or
 * color-temperature values. Shared fields tie the two directions together: a drag flag, the
 * color-temperature offset, and a hue/saturation pair that is applied only once both halves are
 * present.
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
import android.widget.ProgressBar;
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

//具有色温 的灯
public class ColorTempSwitchActivity extends BaseDeviceActivity implements View.OnClickListener {
    private ImageView iconView;
    private AppCompatSeekBar brightnessSb;
    private AppCompatSeekBar colorTempSb;
    private AppCompatSeekBar brightnessSb2;
    private CustomColorPickerView colorPickerView;

    /**
     * Created only inside the device-detail callback, so every command and the state query depend
     * on that load having finished.
     */
    private DeviceBaseApi deviceApi;

    /**
     * True while the user drags any bar, so incoming reports do not move a thumb out from under
     * the finger.
     */
    private boolean tracking;
    private TextView nameText;
    private TextView stateTv;
    private Button changeBtn;
    private ImageButton controlBtn;
    /**
     * Last reported power state; the power button sends the opposite of it.
     */
    private boolean on;
    private String colorType;
    /**
     * Lowest color temperature of the device; the bar works in offsets from it, so value =
     * progress + colorTempMin.
     */
    private int colorTempMin;

    private String hue = "";

    private String saturation = "";

    /**
     * Hue and saturation can arrive in separate reports, so each flag marks a fresh value until
     * applyColor has consumed both.
     */
    private boolean hueChanged = false;
    private boolean saturationChanged = false;

    /**
     * Puts the id and type under the keys "deviceId" and "deviceType" before starting the screen.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent intent = new Intent(context, ColorTempSwitchActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_switch_color_temp;
    }

    // This screen looks its views up under this name; it is BaseActivity.findView.
    private View getView(int id) {
        return findView(id);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        iconView = (ImageView) getView(R.id.device_switch_color_temp_icon_iv);
        nameText = (TextView) getView(R.id.device_switch_color_temp_name_tv);
        progressBar = (ProgressBar) getView(R.id.device_switch_color_temp_state_pb);
        stateTv = (TextView) getView(R.id.device_switch_color_temp_state_tv);
        brightnessSb = (AppCompatSeekBar) getView(R.id.device_switch_color_temp_control_sb);
        colorTempSb = (AppCompatSeekBar) getView(R.id.device_switch_color_temp_control_color_temp_sb);
        brightnessSb2 = (AppCompatSeekBar) getView(R.id.device_switch_color_temp_control_sb_2);
        colorPickerView = (CustomColorPickerView) getView(R.id.device_switch_color_temp_color_picker);
        changeBtn = (Button) getView(R.id.device_switch_color_temp_change_btn);
        controlBtn = (ImageButton) getView(R.id.device_switch_color_temp_control_btn);
        Button detailBtn = (Button) getView(R.id.device_switch_color_temp_detail_btn);

        // Tapping the outer container closes the screen, and this listener works even before the
        // detail has loaded.
        getView(R.id.device_switch_color_temp_container).setOnClickListener(this);

        subscribeDeviceStates();

        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail detail) {
                deviceName = detail.getDeviceName();
                // deviceType is rebuilt from the device type and zone id. It drives the color type
                // and every later API call.
                deviceType = detail.getDeviceType() + detail.getZoneId();
                nameText.setText(deviceName);
                // Shows 0% until the first state report gives the real brightness.
                stateTv.setText(getString(R.string.device_color_light_brightness, "0"));
                iconView.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, detail.getDeviceImg()));
                colorType = DeviceTypeUtils.getInstant().getColorType(deviceType);
                // Type "1" shows only the brightness bar, and type "2" shows the color picker with
                // the second brightness bar. Any other type keeps the layout's default visibility.
                if ("1".equals(colorType)) {
                    brightnessSb.setVisibility(View.VISIBLE);
                    colorTempSb.setVisibility(View.GONE);
                } else if ("2".equals(colorType)) {
                    colorPickerView.setVisibility(View.VISIBLE);
                    brightnessSb2.setVisibility(View.VISIBLE);
                    colorTempSb.setVisibility(View.GONE);
                }

                // The tag holds the mode toggleMode reads: 0 means brightness/color controls are
                // shown, 1 means the color-temperature bar is shown.
                changeBtn.setTag(0);
                changeBtn.setText(R.string.device_color_light_change_color_temp);
                changeBtn.setOnClickListener(ColorTempSwitchActivity.this);
                controlBtn.setOnClickListener(ColorTempSwitchActivity.this);
                detailBtn.setOnClickListener(ColorTempSwitchActivity.this);
                SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            // Progress is zero-based while brightness is one-based, so progress 0
                            // shows "1%" and progress 49 shows "50%".
                            String state = progress + 1 + "%";
                            stateTv.setText(getString(R.string.device_color_light_brightness, state));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        tracking = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        tracking = false;
                        // Sends only on release, so a drag produces one command with the final
                        // value.
                        int pg = seekBar.getProgress() + 1;
                        sendControl(String.valueOf(pg));
                    }
                };
                // Both brightness bars share one listener, so either one sends the same kind of
                // command.
                brightnessSb.setOnSeekBarChangeListener(listener);
                brightnessSb2.setOnSeekBarChangeListener(listener);
                // 色温 进度条
                colorTempMin = 0;
                colorTempSb.setMax(500);
                colorTempSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        tracking = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        tracking = false;
                        // With min 2700 and max 6500 the bar max is 3800, so progress 1000 sends
                        // "3700".
                        int pg = seekBar.getProgress() + colorTempMin;
                        sendColorTemp(String.valueOf(pg));
                    }
                });

                colorPickerView.setActionMode(CustomColorPickerView.ActionMode.LAST);
                colorPickerView.setColorListener(new CustomColorPickerView.ColorChangeListener() {
                    @Override
                    public void onColorSelected(CustomColorPickerView.PickedColor color, boolean fromUser) {
                        if (fromUser) {
                            int lastColor = color.getColor();
                            float[] hsv = colorToHsv(lastColor);
                            // Hue in degrees is scaled to 0–254: 180° gives 180/359*254 ≈ 127.3,
                            // truncated to 127. Saturation and value go from 0–1 to 0–254, so 0.5
                            // gives 127.
                            String h = (int) (hsv[0] / 359.0f * 254.0f) + "";
                            String s = (int) (hsv[1] * 254.0f) + "";
                            String v = (int) (hsv[2] * 254.0f) + "";

                            // A pick whose three scaled values all truncate to 0 (black or
                            // near-black) is not sent.
                            if (h.equals("0") && s.equals("0") && v.equals("0")) {
                                return;
                            }

                            // This string contains "#", so sendControl skips the loading spinner
                            // for color picks.
                            String mcmd = h + "#" + s + "#" + v;
                            sendControl(mcmd);
                        }
                    }
                });

                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();

                registerStateChange();
                loadDeviceState();
            }
        });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv recv) {
        // Reports for other devices are ignored; a matching one always clears the spinner, even if
        // it carries no field this screen uses.
        if (TextUtils.equals(recv.getId(), deviceId)) {
            setLoading(false);
            String state = recv.getOnOrOff();
            if (TextUtils.isEmpty(state)) {
                // The power state is read from onOrOff first, then from status. Only the exact
                // text "on" counts as on.
                state = recv.getStatus();
            }
            if (!TextUtils.isEmpty(state)) {
                on = TextUtils.equals(state, "on");
                controlBtn.setBackgroundResource(on ? R.drawable.shape_device_switch_light_control_on_bg : R.drawable.shape_device_switch_light_control_off_bg);
                ImageViewCompat.setImageTintList(controlBtn, ColorStateList.valueOf(on ? ContextCompat.getColor(this, R.color.origin) : ContextCompat.getColor(this, R.color.device_bg)));
            }
            String brightness = recv.getLumin();
            if (!TextUtils.isEmpty(brightness) && !TextUtils.isEmpty(brightness)) {
                // The "%" is added for display and stripped again before parsing, so a report of
                // "50" shows "50%" and sets progress 49 on both bars.
                brightness += "%";
                stateTv.setText(getString(R.string.device_color_light_brightness, brightness));
                try {
                    int value = Integer.parseInt(brightness.substring(0, brightness.length() - 1));
                    // While dragging, the text still updates but the thumbs stay where the user
                    // holds them.
                    if (!tracking) {
                        brightnessSb.setProgress(value - 1);
                        brightnessSb2.setProgress(value - 1);
                    }
                } catch (NumberFormatException e) {
                    Logger.d(e.toString());
                }
            }

            String temp = recv.getColorTemp();
            if (!TextUtils.isEmpty(temp)) {
                try {
                    int value = Integer.parseInt(temp);
                    if (!tracking) {
                        // Values below the minimum are clamped to progress 0. With min 2700, a
                        // report of 4000 sets progress 1300 and 2000 sets progress 0.
                        colorTempSb.setProgress(Math.max(value, colorTempMin) - colorTempMin);
                    }
                } catch (NumberFormatException e) {
                    Logger.d(e.toString());
                }
            }

            // 色调
            String h = recv.getHue();
            if (!TextUtils.isEmpty(h)) {
                hue = h;
                hueChanged = true;
                // Only repaints once saturation is also fresh, which may be this same report or a
                // later one.
                applyColor();
            }

            String s = recv.getSaturate();
            if (!TextUtils.isEmpty(s)) {
                saturation = s;
                saturationChanged = true;
                applyColor();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_switch_color_temp_detail_btn: {
                startDetailForResult(nameText);
            }
            break;
            case R.id.device_switch_color_temp_change_btn: {
                toggleMode();
            }
            break;
            case R.id.device_switch_color_temp_control_btn: {
                // Uses the last reported state, so repeated taps before a report arrives send the
                // same command again.
                sendControl(on ? "off" : "on");
            }
            break;
            case R.id.device_switch_color_temp_container: {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Null when the detail never loaded, in which case no callbacks were ever registered on
        // this screen.
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    private void loadDeviceState() {
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv recv, int code, String msg) {
                setLoading(false);
                // Only the first entry of the state list is used, both for the color-temperature
                // range and for the signal strength.
                if (recv.getStateList() != null && !recv.getStateList().isEmpty()) {
                    DeviceState.State state = recv.getStateList().get(0);
                    String maxColorTempStr = state.getColorTempMax();
                    String minColorTempStr = state.getColorTempMin();

                    colorTempSb.setEnabled(true);

                    if (!TextUtils.isEmpty(maxColorTempStr) && !TextUtils.isEmpty(minColorTempStr)) {
                        try {
                            int maxColorTemp = Integer.parseInt(maxColorTempStr);
                            colorTempMin = Integer.parseInt(minColorTempStr);

                            // A zero maximum or max equal to min would give an empty range, so the
                            // default 0–500 is used instead. Otherwise min 2700 and max 6500 give
                            // a bar max of 3800.
                            if (maxColorTemp == 0 || maxColorTemp == colorTempMin) {
                                colorTempMin = 0;
                                colorTempSb.setMax(500);
                            } else {
                                colorTempSb.setMax(maxColorTemp - colorTempMin);
                            }
                        } catch (NumberFormatException e) {
                            Logger.e(e.toString());
                            // If either number fails to parse, the offset is reset too, so it
                            // never stays paired with a stale max.
                            colorTempMin = 0;
                            colorTempSb.setMax(500);
                        }
                    } else {
                        colorTempMin = 0;
                        colorTempSb.setMax(500);
                    }

                    // Signal strength from the same entry is stored in the local device record.
                    String rssi = String.valueOf(recv.getStateList().get(0).getRssi());
                    DeviceSyncManager.updateRssi(deviceId, rssi);

                    hue = state.getHue();
                    saturation = state.getSaturate();
                    // Both flags are set together so applyColor acts on this pair at once rather
                    // than waiting for a report.
                    hueChanged = true;
                    saturationChanged = true;
                    applyColor();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                setLoading(false);
            }
        });
    }

    private void toggleMode() {
        // The cast relies on the tag having been set in the detail callback.
        int mode = (int) changeBtn.getTag();
        if (mode == 0) {
            if ("1".equals(colorType)) {
                changeBtn.setText(R.string.device_color_light_change_brightness);
                // For type "1" the color-temperature view shows only its own bar. For type "2" the
                // second brightness bar stays visible in both modes.
                brightnessSb2.setVisibility(View.GONE);
            } else if ("2".equals(colorType)) {
                changeBtn.setText(R.string.device_color_light_change_brightness_color);
                brightnessSb2.setVisibility(View.VISIBLE);
            }
            changeBtn.setTag(1);
            colorTempSb.setVisibility(View.VISIBLE);
            brightnessSb.setVisibility(View.GONE);
            colorPickerView.setVisibility(View.GONE);
        } else if (mode == 1) {
            changeBtn.setText(R.string.device_color_light_change_color_temp);
            changeBtn.setTag(0);
            colorTempSb.setVisibility(View.GONE);
            if ("1".equals(colorType)) {
                brightnessSb.setVisibility(View.VISIBLE);
                colorPickerView.setVisibility(View.GONE);
                brightnessSb2.setVisibility(View.GONE);
            } else if ("2".equals(colorType)) {
                brightnessSb.setVisibility(View.GONE);
                colorPickerView.setVisibility(View.VISIBLE);
                brightnessSb2.setVisibility(View.VISIBLE);
            }
        }
    }

    private void applyColor() {
        if (hueChanged && saturationChanged) {
            if (!TextUtils.isEmpty(hue) && !TextUtils.isEmpty(saturation)) {
                // Incoming values are read on a 0–100 scale: hue "50" × 3.6 gives 180°, saturation
                // "100" / 100 gives 1.0. Value is fixed at 1.0, so the tint always shows full
                // brightness.
                int color = Color.HSVToColor(new float[]{Float.parseFloat(hue) * 3.6f, Float.parseFloat(saturation) / 100.0f, 1.0f});
                colorPickerView.setSelectedColor(color);
                ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(color));
            }
            // Flags are cleared even when a value was empty, so a later repaint needs both values
            // to arrive again.
            hueChanged = false;
            saturationChanged = false;
        }
    }

    private void sendControl(String state) {
        // Color strings contain "#" and run without the spinner; power and brightness commands
        // show it.
        if (!state.contains("#")) {
            // The spinner for power and brightness commands is cleared by the next state report,
            // or by this callback when the send fails.
            setLoading(true);
        }
        deviceApi.controlDevice(deviceId, deviceType, state, new ErrorToastCallback<String>() {
            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                setLoading(false);
            }
        });
    }

    private void sendColorTemp(String state) {
        // Unlike sendControl, a color-temperature send clears the spinner on success, without
        // waiting for a state report.
        setLoading(true);
        deviceApi.controlColorTemp(deviceId, deviceType, state, new ErrorToastCallback<String>() {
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

    private float[] colorToHsv(int color) {
        // Converting also tints the icon with the picked color, so the icon follows the picker
        // before any report confirms it.
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(color));
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);
        return hsvColor;
    }
}
