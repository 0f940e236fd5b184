/*
 * Shows one switch device's state and lets the user change it. Each attribute button sends the
 * opposite of its cached flag, and a successful write feeds a partial state record back into
 * applyState. Device state reports reach applyState through onDeviceStateChanged, but only for
 * this deviceId. applyState is the only place that updates the cached flags, the readings, the
 * button labels and the toggle. initData must run first, because it binds the views and creates
 * deviceBaseApi, which every click handler uses.
 */
package com.alnonix.lmiotappv4.ui.activity.device.a_switch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;

import io.reactivex.functions.Consumer;

public class ViomiSwitchActivity extends BaseDeviceActivity implements View.OnClickListener {

    private TextView nameTextView;
    private TextView msgTextView;
    private Button powerMemoryButton, indicatorSwitchButton, indicatorReverseButton, onOffModeButton;
    private DeviceBaseApi deviceBaseApi;
    /**
     * These flags hold the last known attribute values and decide what each button sends next.
     * They start false, so the first press of any button sends "01" until a report says otherwise.
     */
    private boolean powerMemoryOn = false, indicatorSwitchOn = false, indicatorReverseOn = false, onOffModeOn = false;
    private ToggleButton controlToggle;
    /**
     * These hold the last non-null value of each reported field, so a partial report does not wipe
     * readings that an earlier report set.
     */
    private String onOrOff, electricQuantity, rmsVoltage, realTimePower, current, status, alarmMask;

    /**
     * Asks the device for its current state. Both callbacks only pass the result on to the
     * ErrorToastCallback handling.
     */
    private void loadDeviceState() {
        deviceBaseApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv recv, int code, String msg) {
                super.onSuccess(recv, code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.device_switch_viomi_detail_btn) {
            startDetailForResult(nameTextView);
        } else if (id == powerMemoryButton.getId()) {
            // This sends the inverse of the cached flag. For example, when powerMemoryOn is true,
            // the value is "00", and on success applyState turns the flag false and shows the off
            // label.
            final String value = powerMemoryOn ? "00" : "01";
            deviceBaseApi.settingBindDeviceAttribute(deviceId, deviceType, "power_memory", value, new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String s, int code, String msg) {
                    // The record carries only the field that was written, so applyState leaves
                    // every other cached value unchanged.
                    DeviceStateRecv recv = new DeviceStateRecv();
                    recv.setPowerMemory(value);
                    applyState(recv);
                }
            });
        } else if (id == indicatorSwitchButton.getId()) {
            final String value = indicatorSwitchOn ? "00" : "01";
            deviceBaseApi.settingBindDeviceAttribute(deviceId, deviceType, "indicator_switch", value, new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String s, int code, String msg) {
                    DeviceStateRecv recv = new DeviceStateRecv();
                    recv.setIndicatorSwitch(value);
                    applyState(recv);
                }
            });
        } else if (id == indicatorReverseButton.getId()) {
            final String value = indicatorReverseOn ? "00" : "01";
            deviceBaseApi.settingBindDeviceAttribute(deviceId, deviceType, "indicator_reverse", value, new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String s, int code, String msg) {
                    DeviceStateRecv recv = new DeviceStateRecv();
                    recv.setIndicatorReverse(value);
                    applyState(recv);
                }
            });
        } else if (id == onOffModeButton.getId()) {
            final String value = onOffModeOn ? "00" : "01";
            deviceBaseApi.settingBindDeviceAttribute(deviceId, deviceType, "is_onoff_mode", value, new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String s, int code, String msg) {
                    DeviceStateRecv recv = new DeviceStateRecv();
                    recv.setIsOnOffMode(value);
                    applyState(recv);
                }
            });
        } else if (id == controlToggle.getId()) {
            if (onOffModeOn) {
                // This sends the opposite of the cached onOrOff. A null onOrOff is not "on", so
                // "on" is sent. The toggle's checked state is corrected only when a state report
                // carrying onOrOff arrives.
                deviceBaseApi.control(deviceId, deviceType, "onoff", "on".equals(onOrOff) ? "off" : "on", new ErrorToastCallback());
            } else {
                // Outside on/off mode, the click is refused. Because a ToggleButton flips itself
                // when clicked, the checked state is put back to match onOrOff.
                showToast("当前是情景模式");
                controlToggle.setChecked("on".equals(onOrOff));
            }
        }
    }

    /**
     * Merges a possibly partial state record into the cached fields. Each field is applied only
     * when it is non-null, so a record with a single attribute changes only that attribute's flag
     * and label.
     */
    private void applyState(DeviceStateRecv recv) {
        String powerMemory = recv.getPowerMemory();
        String indicatorSwitch = recv.getIndicatorSwitch();
        String indicatorReverse = recv.getIndicatorReverse();
        String isOnOffMode = recv.getIsOnOffMode();
        if (powerMemory != null) {
            // Any value other than "01", such as "00", counts as off.
            powerMemoryOn = "01".equals(powerMemory);
            powerMemoryButton.setText(powerMemoryOn ? "断电记忆/开" : "断电记忆/关");
        }
        if (indicatorSwitch != null) {
            indicatorSwitchOn = "01".equals(indicatorSwitch);
            indicatorSwitchButton.setText(indicatorSwitchOn ? "指示灯开关/开" : "指示灯开关/关");
        }
        if (indicatorReverse != null) {
            indicatorReverseOn = "01".equals(indicatorReverse);
            indicatorReverseButton.setText(indicatorReverseOn ? "指示灯反转/开" : "指示灯反转/关");
        }
        if (isOnOffMode != null) {
            onOffModeOn = "01".equals(isOnOffMode);
            onOffModeButton.setText(onOffModeOn ? "开关模式" : "情景模式");
        }
        if (recv.getOnOrOff() != null) {
            onOrOff = recv.getOnOrOff();
        }
        if (recv.getElectricQuantity() != null) {
            electricQuantity = recv.getElectricQuantity();
        }
        if (recv.getRmsVoltage() != null) {
            rmsVoltage = recv.getRmsVoltage();
        }
        if (recv.getRealTimePower() != null) {
            realTimePower = recv.getRealTimePower();
        }
        if (recv.getCurrent() != null) {
            current = recv.getCurrent();
        }
        if (recv.getStatus() != null) {
            status = recv.getStatus();
        }
        if (recv.getAlarmMask() != null) {
            alarmMask = recv.getAlarmMask();
        }

        // The text is rebuilt from every cached field on each call. A field that no report has set
        // yet appears as "null" through string concatenation.
        String msg = "开关:" + onOrOff + "\n" +
                "今日用电量:" + electricQuantity + "\n" +
                "电压:" + rmsVoltage + "\n" +
                "功率:" + realTimePower + "\n" +
                "电流:" + current + "\n" +
                "status:" + status + "\n" +
                "报警状态:" + alarmMask;
        msgTextView.setText(msg);

        // The toggle is synced only when this record carries onOrOff. An attribute-only record
        // leaves it as it was.
        if (recv.getOnOrOff() != null) {
            controlToggle.setChecked("on".equals(onOrOff));
        }
    }

    /**
     * Launches the screen with the device id and type as Intent extras under the keys "deviceId"
     * and "deviceType".
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent it = new Intent(context, ViomiSwitchActivity.class);
        it.putExtra("deviceId", deviceId);
        it.putExtra("deviceType", deviceType);
        context.startActivity(it);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The views must be bound before any listener or applyState can run, because both
        // dereference these fields.
        nameTextView = (TextView) findView(R.id.device_switch_viomi_name_tv);
        powerMemoryButton = (Button) findView(R.id.device_switch_viomi_power_memory);
        indicatorSwitchButton = (Button) findView(R.id.device_switch_viomi_indicator_switch);
        indicatorReverseButton = (Button) findView(R.id.device_switch_viomi_indicator_reverse);
        onOffModeButton = (Button) findView(R.id.device_switch_viomi_is_on_off_mode);
        msgTextView = (TextView) findView(R.id.device_switch_viomi_msg_tv);

        powerMemoryButton.setOnClickListener(this);
        indicatorSwitchButton.setOnClickListener(this);
        indicatorReverseButton.setOnClickListener(this);
        onOffModeButton.setOnClickListener(this);
        findView(R.id.device_switch_viomi_detail_btn).setOnClickListener(this);

        controlToggle = (ToggleButton) findView(R.id.device_switch_viomi_control_btn);
        controlToggle.setOnClickListener(this);

        // Device state reports are subscribed to before the device details load.
        subscribeDeviceStates();
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) {
                deviceName = deviceDetail.getDeviceName();
                // deviceType is replaced with the stored type followed by the zone id. Every later
                // call passes this combined value.
                deviceType = deviceDetail.getDeviceType() + deviceDetail.getZoneId();
                nameTextView.setText(deviceName);
                // The API is recreated here, just before loadDeviceState, which calls through it.
                deviceBaseApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();
                registerStateChange();

                loadDeviceState();
            }
        });

        // This makes sure deviceBaseApi is non-null once initData returns, whether or not the
        // loadDevice callback has already run.
        deviceBaseApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
        reportApi = new HostReportMsgApi();
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv recv) {
        // Reports for other devices are ignored. TextUtils.equals also handles a null report id
        // without throwing.
        if (TextUtils.equals(recv.getId(), deviceId)) {
            applyState(recv);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_switch_viomi;
    }
}
