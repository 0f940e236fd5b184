/*
 * Shows a door display device and lets the user switch its light colour and its disturb, wait,
 * clean and bell flags. Once the device detail loads, the screen wires the buttons, builds the
 * MQTT device API and asks for the current state. Button taps send a slot code and a value, and
 * nothing is tinted locally. Tints change only when a state report for this deviceId arrives in
 * onDeviceStateChanged, and that report carries the same slot codes as fields _0000 to _0004. The
 * loading bar is set on every request and is cleared by a matching report or by a failed state
 * query.
 */
package com.alnonix.lmiotappv4.ui.activity.device.other;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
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

/**
 * 门牌
 */
public class DoorDisplayActivity extends BaseDeviceActivity implements View.OnClickListener {
    /**
     * Stays null until the device detail has loaded, and is then shared by the state query and
     * every control command.
     */
    private DeviceBaseApi deviceApi;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Local view captured by the load callback below, so the device name is written once the
        // detail arrives.
        TextView nameTv = findView(R.id.activity_device_door_display_name_tv);
        progressBar = findView(R.id.activity_device_door_display_state_pb);

        subscribeDeviceStates();
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) {
                deviceName = deviceDetail.getDeviceName();
                // The device type sent with every state query and control command is built from
                // the device type joined with the zone id, not taken from the launch intent.
                deviceType = deviceDetail.getDeviceType() + deviceDetail.getZoneId();
                nameTv.setText(deviceName);

                findView(R.id.activity_device_door_display_light_white_btn).setOnClickListener(DoorDisplayActivity.this);
                findView(R.id.activity_device_door_display_light_green_btn).setOnClickListener(DoorDisplayActivity.this);
                findView(R.id.activity_device_door_display_light_blue_btn).setOnClickListener(DoorDisplayActivity.this);
                findView(R.id.activity_device_door_display_disturb_on_btn).setOnClickListener(DoorDisplayActivity.this);
                findView(R.id.activity_device_door_display_disturb_off_btn).setOnClickListener(DoorDisplayActivity.this);
                findView(R.id.activity_device_door_display_wait_on_btn).setOnClickListener(DoorDisplayActivity.this);
                findView(R.id.activity_device_door_display_wait_off_btn).setOnClickListener(DoorDisplayActivity.this);
                findView(R.id.activity_device_door_display_clean_on_btn).setOnClickListener(DoorDisplayActivity.this);
                findView(R.id.activity_device_door_display_clean_off_btn).setOnClickListener(DoorDisplayActivity.this);
                findView(R.id.activity_device_door_display_bell_on_btn).setOnClickListener(DoorDisplayActivity.this);
                findView(R.id.activity_device_door_display_bell_off_btn).setOnClickListener(DoorDisplayActivity.this);

                // Both APIs have to exist before the next two calls, because loadDeviceState
                // dereferences deviceApi straight away.
                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();

                registerStateChange();
                loadDeviceState();
            }
        });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv deviceStateRecv) {
        // Reports for other devices are ignored, so they neither clear this screen's loading bar
        // nor change its tints.
        if (TextUtils.equals(deviceStateRecv.getId(), deviceId)) {
            setLoading(false);
            // Arguments follow the slot order used by onClick: _0000 light, _0001 disturb, _0002
            // wait, _0003 clean and _0004 bell.
            updateButtonStates(deviceStateRecv.get_0000(), deviceStateRecv.get_0001(), deviceStateRecv.get_0002(),
                    deviceStateRecv.get_0003(), deviceStateRecv.get_0004());
        }
    }

    /**
     * Sets loading and queries the device, but this callback does not apply the button states;
     * those arrive through onDeviceStateChanged.
     */
    private void loadDeviceState() {
        setLoading(true);
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv recv, int code, String msg) {
                // Only the first state entry is read, and only for its RSSI, which is stored as a
                // string through DeviceSyncManager; an empty or null list skips this.
                if (recv.getStateList() != null && !recv.getStateList().isEmpty()) {
                    DeviceState.State state = recv.getStateList().get(0);
                    String rssi = String.valueOf(state.getRssi());
                    DeviceSyncManager.updateRssi(deviceId, rssi);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The inherited failure handling runs first, then the bar is cleared, since no
                // state report will follow to clear it.
                super.onFailure(code, msg);
                setLoading(false);
            }
        });
    }

    /**
     * Each group is skipped when its value is null or empty, so a partial report leaves the other
     * groups tinted as before.
     */
    private void updateButtonStates(String light, String disturb, String wait, String clean, String bell) {
        if (!TextUtils.isEmpty(light)) {
            // Light codes map to indexes: "00" white, "01" green, "02" blue. Any other non-empty
            // code leaves i at -1, which matches no case below, so all three light buttons keep
            // their tints.
            int i = -1;
            switch (light) {
                case "00": // 白
                    i = 0;
                    break;
                case "01": // 绿
                    i = 1;
                    break;
                case "02": // 蓝
                    i = 2;
                    break;
            }
            switch (i) {
                case 0:
                    setButtonTint(R.id.activity_device_door_display_light_white_btn, R.color.colorThemeAlnonix);
                    setButtonTint(R.id.activity_device_door_display_light_green_btn, R.color.line);
                    setButtonTint(R.id.activity_device_door_display_light_blue_btn, R.color.line);
                    break;
                case 1:
                    setButtonTint(R.id.activity_device_door_display_light_green_btn, R.color.colorThemeAlnonix);
                    setButtonTint(R.id.activity_device_door_display_light_white_btn, R.color.line);
                    setButtonTint(R.id.activity_device_door_display_light_blue_btn, R.color.line);
                    break;
                case 2:
                    setButtonTint(R.id.activity_device_door_display_light_blue_btn, R.color.colorThemeAlnonix);
                    setButtonTint(R.id.activity_device_door_display_light_white_btn, R.color.line);
                    setButtonTint(R.id.activity_device_door_display_light_green_btn, R.color.line);
                    break;
            }
        }
        if (!TextUtils.isEmpty(disturb)) {
            // For the on/off groups "01" highlights the on button and "00" the off button. Any
            // other value greys both, for example disturb "05" tints both disturb buttons with the
            // line colour.
            setButtonTint(R.id.activity_device_door_display_disturb_on_btn, TextUtils.equals(disturb, "01") ? R.color.colorThemeAlnonix : R.color.line);
            setButtonTint(R.id.activity_device_door_display_disturb_off_btn, TextUtils.equals(disturb, "00") ? R.color.colorThemeAlnonix : R.color.line);
        }
        if (!TextUtils.isEmpty(wait)) {
            setButtonTint(R.id.activity_device_door_display_wait_on_btn, TextUtils.equals(wait, "01") ? R.color.colorThemeAlnonix : R.color.line);
            setButtonTint(R.id.activity_device_door_display_wait_off_btn, TextUtils.equals(wait, "00") ? R.color.colorThemeAlnonix : R.color.line);
        }
        if (!TextUtils.isEmpty(clean)) {
            setButtonTint(R.id.activity_device_door_display_clean_on_btn, TextUtils.equals(clean, "01") ? R.color.colorThemeAlnonix : R.color.line);
            setButtonTint(R.id.activity_device_door_display_clean_off_btn, TextUtils.equals(clean, "00") ? R.color.colorThemeAlnonix : R.color.line);
        }
        if (!TextUtils.isEmpty(bell)) {
            setButtonTint(R.id.activity_device_door_display_bell_on_btn, TextUtils.equals(bell, "01") ? R.color.colorThemeAlnonix : R.color.line);
            setButtonTint(R.id.activity_device_door_display_bell_off_btn, TextUtils.equals(bell, "00") ? R.color.colorThemeAlnonix : R.color.line);
        }
    }

    /**
     * Resolves the colour resource for this context and applies it as the button's background
     * tint, calling the View method directly on Lollipop and later and going through ViewCompat
     * below that.
     */
    private void setButtonTint(int btnId, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findView(btnId).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, colorId)));
        } else {
            ViewCompat.setBackgroundTintList(findView(btnId), ColorStateList.valueOf(ContextCompat.getColor(this, colorId)));
        }
    }

    @Override
    public void onClick(View v) {
        // Each button maps to a slot and a value that match what updateButtonStates reads back.
        // For example, green sends slot "0000" with "01", and bell off sends "0004" with "00".
        switch (v.getId()) {
            case R.id.activity_device_door_display_light_white_btn:
                controlDoor("0000", "00");
                break;
            case R.id.activity_device_door_display_light_green_btn:
                controlDoor("0000", "01");
                break;
            case R.id.activity_device_door_display_light_blue_btn:
                controlDoor("0000", "02");
                break;
            case R.id.activity_device_door_display_disturb_on_btn:
                controlDoor("0001", "01");
                break;
            case R.id.activity_device_door_display_disturb_off_btn:
                controlDoor("0001", "00");
                break;
            case R.id.activity_device_door_display_wait_on_btn:
                controlDoor("0002", "01");
                break;
            case R.id.activity_device_door_display_wait_off_btn:
                controlDoor("0002", "00");
                break;
            case R.id.activity_device_door_display_clean_on_btn:
                controlDoor("0003", "01");
                break;
            case R.id.activity_device_door_display_clean_off_btn:
                controlDoor("0003", "00");
                break;
            case R.id.activity_device_door_display_bell_on_btn:
                controlDoor("0004", "01");
                break;
            case R.id.activity_device_door_display_bell_off_btn:
                controlDoor("0004", "00");
                break;
        }
    }

    /**
     * Only sets loading and sends the command; the buttons are re-tinted once the device reports
     * its new state.
     */
    private void controlDoor(String slot, String state) {
        setLoading(true);
        deviceApi.controlDoorDisplay(deviceId, deviceType, slot, state, new ErrorToastCallback<>());
    }


    /**
     * The deviceType extra is replaced by the value built from the device detail once it loads.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent intent = new Intent(context, DoorDisplayActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_door_display;
    }
}
