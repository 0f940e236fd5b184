/*
 * Shows a human presence sensor's light level and work mode, and lets the user change its
 * sensitivity, indicator switch, change value and delay time. Once the device record loads, it
 * builds the MQTT device API, registers for pushed state and fetches the current state. Pushed
 * state goes through updateState, which merges non-null values into the cached string fields and
 * redraws the text and buttons. Each user edit goes through setAttribute, which writes one
 * attribute and then fetches the state again. The setting buttons only get click listeners inside
 * the load callback, after deviceApi and the combined deviceType exist.
 */
package com.alnonix.lmiotappv4.ui.activity.device.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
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
 * 人体存在传感器设备界面
 */
public class HumanPresenceSensorActivity extends BaseDeviceActivity implements View.OnClickListener {

    // 标题
    private TextView nameTv;
    // 灵敏度
    private Button sensitivityBtn;
    // 指示灯开关
    private Button indicatorSwitchBtn;
    // 变化差值
    private Button changeValBtn;
    // 延长时间
    private Button delayTimeBtn;
    // 设备信息
    private TextView msgTv;

    // 设备API
    private DeviceBaseApi deviceApi;

    /**
     * The last known light level and status code are kept so that a push carrying only one of them
     * still shows the other in msgTv.
     */
    private String lumin;
    private String status;

    /**
     * Raw attribute values as the device reports them; indicatorSwitch also decides which value
     * the indicator button sends next.
     */
    private String sensitivity;
    private String indicatorSwitch;
    private String changeVal;
    private String delayTime;


    /**
     * Both ids travel to the new screen as Intent extras under the keys deviceId and deviceType.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent intent = new Intent(context, HumanPresenceSensorActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        nameTv = (TextView) findView(R.id.device_sensor_human_presence_name_tv);

        sensitivityBtn = (Button) findView(R.id.device_sensor_human_presence_sensitivity);
        indicatorSwitchBtn = (Button) findView(R.id.device_sensor_human_presence_indicator_switch);
        changeValBtn = (Button) findView(R.id.device_sensor_human_presence_change_val);
        delayTimeBtn = (Button) findView(R.id.device_sensor_human_presence_delay_time);
        msgTv = (TextView) findView(R.id.device_sensor_human_presence_msg_tv);

        // 监听详情按钮
        findView(R.id.device_sensor_human_presence_detail_btn).setOnClickListener(this);

        // Subscribing starts before the device record is loaded; onDeviceStateChanged drops pushes
        // for any other device id.
        subscribeDeviceStates();

        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail detail) {
                deviceName = detail.getDeviceName();
                // From here on, every API call uses this combined value: the device type followed
                // by the zone id.
                deviceType = detail.getDeviceType() + detail.getZoneId();

                nameTv.setText(deviceName);

                // Listeners are set here, not beside the detail button, so these buttons stay
                // inert until deviceApi and the combined deviceType are ready.
                sensitivityBtn.setOnClickListener(HumanPresenceSensorActivity.this);
                indicatorSwitchBtn.setOnClickListener(HumanPresenceSensorActivity.this);
                changeValBtn.setOnClickListener(HumanPresenceSensorActivity.this);
                delayTimeBtn.setOnClickListener(HumanPresenceSensorActivity.this);

                // deviceApi stays null if the screen closes before this callback runs, which is
                // why onDestroy checks it.
                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();

                registerStateChange();

                // The first fetch only fills the cached fields; the buttons and text change when
                // updateState handles a push.
                loadDeviceState();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_sensor_human_presence;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // 打开详情界面
        if (vId == R.id.device_sensor_human_presence_detail_btn) {
            startDetailForResult(nameTv);
        } else if (sensitivityBtn.getId() == vId) {
            // The 0 and 100 bounds only go into the dialog's prompt text; the typed value is sent
            // as it is.
            showRangeDialog("灵敏度(％)", "sensitivity", 0, 100);
        } else if (indicatorSwitchBtn.getId() == vId) {
            // Toggles the cached value: "01" sends "00", and anything else, including null before
            // any state arrives, sends "01".
            String on = TextUtils.equals(indicatorSwitch, "01") ? "00" : "01";
            setAttribute("indicator_switch", on);
        } else if (changeValBtn.getId() == vId) {
            showRangeDialog("变化差值(Lux)", "change_val", 10, 100);
        } else if (delayTimeBtn.getId() == vId) {
            showDelayMenu(v);
        }
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv way) {
        if (TextUtils.equals(way.getId(), deviceId)) {
            updateState(way);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the API callbacks so that no result reaches this screen after it is destroyed.
        if (null != deviceApi) {
            deviceApi.removeAllCallbacks();
        }

        super.onDestroy();
    }

    /**
     * 加载设备状态
     */
    private void loadDeviceState() {
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv stateRecv, int state, String msg) {
                // Only the first state entry is used; a null or empty list leaves every cached
                // field unchanged. The signal strength is stored as text through
                // DeviceSyncManager.
                if (null != stateRecv.getStateList() && !stateRecv.getStateList().isEmpty()) {
                    DeviceState.State deviceState = stateRecv.getStateList().get(0);
                    String rssi = String.valueOf(deviceState.getRssi());
                    DeviceSyncManager.updateRssi(deviceId, rssi);

                    lumin = deviceState.getLumin();
                    status = deviceState.getStatus();

                    sensitivity = deviceState.getSensitivity();
                    indicatorSwitch = deviceState.getIndicatorSwitch();
                    changeVal = deviceState.getChangeVal();
                    delayTime = deviceState.getDelayTime();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
            }
        });
    }

    /**
     * 更新设备状态
     */
    private void updateState(DeviceStateRecv way) {
        // A null field in a push means "not reported", so the cached value is kept rather than
        // cleared.
        if (null != way.getLumin()) {
            lumin = way.getLumin();
        }
        if (null != way.getStatus()) {
            status = way.getStatus();
        }
        // Rebuilt on every push, even when neither value changed; lumin "120" with status "01"
        // shows "光照度: 120" and "工作状态: 移动模式" on two lines.
        String text = String.format("光照度: %s" + "\n" +
                "工作状态: %s", lumin, getWorkStatusText(status));
        msgTv.setText(text);

        if (null != way.getSensitivity()) {
            sensitivity = way.getSensitivity();
            sensitivityBtn.setText(String.format("灵敏度 %s", sensitivity));
        }
        if (null != way.getIndicatorSwitch()) {
            indicatorSwitch = way.getIndicatorSwitch();
            indicatorSwitchBtn.setText(String.format("指示灯开关 %s", indicatorSwitch));
        }

        if (null != way.getChangeVal()) {
            changeVal = way.getChangeVal();
            changeValBtn.setText(String.format("变化差值 %s", changeVal));
        }
        if (null != way.getDelayTime()) {
            delayTime = way.getDelayTime();
            delayTimeBtn.setText(String.format("延长时间 %s", delayTime));
        }
    }

    /**
     * 获取工作状态文本
     */
    private String getWorkStatusText(String status) {
        // Maps the status code in two steps: "00" becomes 1 (无人), "01" becomes 2 (移动模式), "02"
        // becomes 3 (休闲模式) and "03" becomes 4 (存在模式). Null or any other code leaves 0 and falls to
        // the default, 无人.
        byte humanStatus = 0;
        switch (null == status ? "" : status) {
            case "00":
                humanStatus = 1;
                break;
            case "01":
                humanStatus = 2;
                break;
            case "02":
                humanStatus = 3;
                break;
            case "03":
                humanStatus = 4;
                break;
        }

        switch (humanStatus) {
            case 1:
                return "无人";
            case 2:
                return "移动模式";
            case 3:
                return "休闲模式";
            case 4:
                return "存在模式";
            default:
                return "无人";
        }
    }

    /**
     * 显示延长时间菜单
     */
    private void showDelayMenu(View vAnchor) {
        PopupMenu popupMenu = new PopupMenu(vAnchor.getContext(), vAnchor);
        // Each item's id is the number in its label, so the click handler turns the id back into
        // the text it sends; choosing "120" sends delay_time "120".
        popupMenu.getMenu().add(0, Integer.parseInt("30"), 0, "30");
        popupMenu.getMenu().add(0, Integer.parseInt("60"), 0, "60");
        popupMenu.getMenu().add(0, Integer.parseInt("120"), 0, "120");
        popupMenu.getMenu().add(0, Integer.parseInt("180"), 0, "180");
        popupMenu.getMenu().add(0, Integer.parseInt("300"), 0, "300");
        popupMenu.getMenu().add(0, Integer.parseInt("600"), 0, "600");
        popupMenu.getMenu().add(0, Integer.parseInt("1200"), 0, "1200");

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // item.getItemId() is one of the seven ids added above, so the value sent is
                // always one of those numbers.
                String msg = String.valueOf(item.getItemId());
                setAttribute("delay_time", msg);
                return true;
            }
        });
        //showing popup menu
        popupMenu.show();
    }

    /**
     * 显示范围对话框，输入数值
     */
    private void showRangeDialog(String title, final String attribute, int min, int max) {
        // For the sensitivity button this gives the prompt "灵敏度(％) (0-100)". The dialog starts
        // empty and does not accept empty input.
        String msg = String.format("%s (%s-%s)", title, min, max);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(title);
        builder.input(msg, "", false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                setAttribute(attribute, input.toString());
            }
        });

        // Limits the keyboard to digits, so signs and decimals cannot be typed.
        builder.inputType(InputType.TYPE_CLASS_NUMBER);
        builder.show();
    }

    /**
     * 设置设备属性
     */
    private void setAttribute(String attribute, String val) {
        // The wait dialog is closed on both success and failure. A successful write is followed by
        // a fresh state fetch, so the cached fields pick up the device's new values.
        showWaitDialog();
        deviceApi.settingBindDeviceAttribute(deviceId, deviceType, attribute, val, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int state, String msg) {
                dismissLoading();
                loadDeviceState();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                dismissLoading();
            }
        });
    }
}
