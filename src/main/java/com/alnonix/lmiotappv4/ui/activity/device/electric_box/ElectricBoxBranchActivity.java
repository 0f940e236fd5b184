/*
 * Shows the live readings and on/off state of one electric box branch circuit and lets the user
 * switch it over MQTT. initData binds the views, then loads the stored device record. From it, it
 * takes the parent id and model, hides some readings for the "subbranch" subtype, creates the
 * ElectricBoxApi, requests the current state and listens for pushed reports. Both the request
 * reply and pushed reports go through applyState, which sets isOn, remoteFlag, the meter texts and
 * the warning line. A button press is refused while remote control is disallowed, asks for
 * confirmation only when switching off, and sends the inverted state.
 */
package com.alnonix.lmiotappv4.ui.activity.device.electric_box;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.ElectricBoxApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.electric_box.ElectricBoxControl;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.electric_box.ElectricBoxState;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.view.DashBoardView;
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;

public class ElectricBoxBranchActivity extends BaseDeviceActivity implements View.OnClickListener {

    private Toolbar toolbar;

    private DrawableTextView powerView;

    private DashBoardView dashBoard;

    private TextView voltageView;

    private TextView currentView;

    private TextView tempView;

    private TextView leakageView;

    private DrawableTextView errorView;

    private ImageButton controlButton;

    /**
     * Mirrors the device's on/off state: set from each state report and flipped locally after a
     * successful control call.
     */
    private boolean isOn;

    /**
     * Taken from the record's communication mode and passed as the first argument of every
     * getState and control call.
     */
    private String parentId;

    private String deviceModel;

    /**
     * Stays null until the device record has loaded, so every use happens after that point or
     * checks for null.
     */
    private ElectricBoxApi api;



    /**
     * Null until the first state arrives, and TextUtils.equals(null, "0") is false, so control is
     * allowed before any state is known.
     */
    private String remoteFlag ;

    @SuppressLint("CheckResult")
    private void registerStateListener() {
        // bindUntilEvent(DESTROY) ends the subscription with the activity, so no report reaches
        // views that are already destroyed.
        new HostReportMsgApi()
                .onElectricBoxStateChange()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<ElectricBoxState.Recv>() {
                    @Override
                    public void accept(ElectricBoxState.Recv recv) {
                        if(recv==null){return;}
                        // The stream is not limited to this device, so reports for other device
                        // ids are dropped.
                        if (TextUtils.equals(recv.getDeviceId(), deviceId)) {
                            applyState(recv.getValue());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable.toString());
                    }
                });
    }

    /**
     * Called after every change to isOn so that the button background always matches the last
     * known state.
     */
    private void refreshControlButton() {
        controlButton.setBackgroundResource(isOn ? R.drawable.selector_device_electric_box_branch_control_on_bg : R.drawable.selector_device_electric_box_branch_control_off_bg);
    }

    /**
     * Reached only when the branch is on, so the user confirms before power is cut; cancelling
     * sends nothing.
     */
    private void showControlConfirm() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content(getString(R.string.device_electric_box_control_notice, deviceName));
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                sendControl();
            }
        });
        builder.build().show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_device_electric_box_branch_control_btn) {
            // Checked before the on/off branch so that both switching on and switching off are
            // blocked while remote control is disallowed.
            if(TextUtils.equals(remoteFlag,"0")){
                showToast(R.string.device_electric_box_can_not_control);
                return;
            }
            if (isOn) {
                showControlConfirm();
            } else {
                sendControl();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_common_setting, menu);
        return true;
    }

    /**
     * api is still null if the activity closes before the device record loads, hence the null
     * check.
     */
    @Override
    protected void onDestroy() {
        if (api != null) {
            api.removeAllCallbacks();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.device_common_setting_action_settings) {
            startDetailForResult(toolbar);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 控制设备
     */
    private void sendControl() {
        setLoading(true);
        // Sends the opposite of the current state ("0" when on, "1" when off). isOn is left alone
        // until the reply succeeds, so a failed call leaves the button unchanged.
        api.control(parentId, deviceId, deviceType,
                isOn ? "0" : "1",
                api.getRandomSeq(), new ErrorToastCallback<ElectricBoxControl.Recv>() {
                    @Override
                    public void onSuccess(ElectricBoxControl.Recv data, int ret, String msg) {
                        setLoading(false);
                        // Flips the state from the reply without waiting for a report. A later
                        // pushed report overwrites it if the device disagrees.
                        isOn = !isOn;
                        refreshControlButton();
                    }

                    @Override
                    public void onFailure(int ret, String msg) {
                        super.onFailure(ret, msg);
                        setLoading(false);
                    }
                });
    }

    /**
     * 请求获取该设备状态
     */
    private void requestState() {
        setLoading(true);
        // On success the loading indicator is cleared inside applyState, so only the failure path
        // clears it here.
        api.getState(parentId, deviceId, deviceType,
                api.getRandomSeq(), new ErrorToastCallback<ElectricBoxState.Recv>() {
                    @Override
                    public void onSuccess(ElectricBoxState.Recv data, int ret, String msg) {
                        // A reply with no value still clears loading, because applyState does that
                        // before its null check.
                        applyState(data.getValue());
                    }

                    @Override
                    public void onFailure(int ret, String msg) {
                        super.onFailure(ret, msg);
                        setLoading(false);
                    }
                });
    }

    /**
     * Null, empty or non-integer text yields 0, for example "12.5" gives 0, so a bad field shows
     * as zero instead of failing the whole update.
     */
    private static int parseIntOrZero(String value) {
        if(TextUtils.isEmpty(value)){return 0;}
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        return 0;
    }

    /**
     * Expects the warning as a hex string; null, empty and "0000" all clear the text.
     */
    private void showWarnings(String warning){
        if(TextUtils.isEmpty(warning)){errorView.setText("");return;}
        if(TextUtils.equals(warning,"0000")){errorView.setText("");return;}
        int i = Integer.valueOf(warning, 16);// 16进制字符串转10进制数字
        String binary = Integer.toBinaryString(i);// 该十进制数字转为二进制字符串
        StringBuilder builder=new StringBuilder(binary);
        int length = builder.length();
        // Left-pads to 16 characters so that each fixed index below reads the same bit whatever
        // the value. For example, "0009" gives 9, then "1001", then "0000000000001001"; indexes 12
        // and 15 are set, so the under-voltage pre-warning and current pre-warning labels are
        // shown. Index 0 holds the highest bit (0x8000).
        if(length<16){
            for (int j=0;j<16-length;j++){
                builder.insert(0,"0");
            }
        }
        StringBuilder message=new StringBuilder();
        message.append(TextUtils.equals(builder.substring(0,1),"1")?"短路报警,":"");//b0 短路报警
        message.append(TextUtils.equals(builder.substring(1,2),"1")?"浪涌报警,":"");//b1 浪涌报警
        message.append(TextUtils.equals(builder.substring(2,3),"1")?"过载报警,":"");//b2 过载报警
        message.append(TextUtils.equals(builder.substring(3,4),"1")?"温度报警,":"");//b3 温度报警
        message.append(TextUtils.equals(builder.substring(4,5),"1")?"漏电报警,":"");//b4 漏电报警
        message.append(TextUtils.equals(builder.substring(5,6),"1")?"过流报警,":"");//b5 过流报警
        message.append(TextUtils.equals(builder.substring(6,7),"1")?"过压报警,":"");//b6 过压报警
        message.append(TextUtils.equals(builder.substring(7,8),"1")?"漏电保护功能正常,":"");//b7 漏电保护功能正常
        message.append(TextUtils.equals(builder.substring(8,9),"1")?"漏电保护自检未完成,":"");//b8 漏电保护自检未完成
        //b9 保留
        message.append(TextUtils.equals(builder.substring(10,11),"1")?"打火报警,":"");//b10 打火报警
        message.append(TextUtils.equals(builder.substring(11,12),"1")?"欠压报警,":"");//b11 欠压报警
        message.append(TextUtils.equals(builder.substring(12,13),"1")?"欠压预警,":"");//b12 欠压预警
        message.append(TextUtils.equals(builder.substring(13,14),"1")?"过压预警,":"");//b13 过压预警
        message.append(TextUtils.equals(builder.substring(14,15),"1")?"漏电预警,":"");//b14 漏电预警
        message.append(TextUtils.equals(builder.substring(15,16),"1")?"电流预警,":"");//b15 电流预警
        // drop the trailing comma
        errorView.setText(message.length() > 0 ? message.toString().substring(0,message.length()-1) : "");
    }

    /**
     * Puts the device id and type into the intent under the keys "deviceId" and "deviceType".
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent starter = new Intent(context, ElectricBoxBranchActivity.class);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra("deviceType", deviceType);
        context.startActivity(starter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        toolbar = findView(R.id.activity_device_electric_box_branch_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        powerView = findView(R.id.activity_device_electric_box_branch_power_tv);
        progressBar = findView(R.id.activity_device_electric_box_branch_states_pb);
        dashBoard = findView(R.id.activity_device_electric_box_branch_dbv);
        voltageView = findView(R.id.activity_device_electric_box_branch_state_01);
        currentView = findView(R.id.activity_device_electric_box_branch_state_02);
        tempView = findView(R.id.activity_device_electric_box_branch_state_03);
        leakageView = findView(R.id.activity_device_electric_box_branch_state_04);
        errorView = findView(R.id.activity_device_electric_box_branch_state_error);
        controlButton = findView(R.id.activity_device_electric_box_branch_control_btn);

        subscribeDeviceStates();

        // Everything that needs the device's type, model or parent id waits for this callback,
        // including the creation of api and the click listener.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) {
                // The name and type are read as they are. The zone id gives the model, and the
                // communication mode gives the parent id.
                deviceName = deviceDetail.getDeviceName();
                deviceType = deviceDetail.getDeviceType();
                deviceModel=deviceDetail.getZoneId();
                parentId=deviceDetail.getCommunicationMode();

                setTitle(deviceName);

                // The subtype is looked up by the type and model joined as one string, for example
                // type "A" with model "B" looks up "AB".
                String subtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType+deviceModel);
                if(TextUtils.equals(subtype,"subbranch")){
                    // The energy line uses GONE so the layout closes up. Voltage, leakage and
                    // their divider lines use INVISIBLE, which keeps their space so the other
                    // readings stay in place.
                    powerView.setVisibility(View.GONE);
                    voltageView.setVisibility(View.INVISIBLE);
                    leakageView.setVisibility(View.INVISIBLE);
                    findView(R.id.activity_device_electric_box_branch_line_01).setVisibility(View.INVISIBLE);
                    findView(R.id.activity_device_electric_box_branch_line_03).setVisibility(View.INVISIBLE);
                }

                // Shows "--" placeholders until the first state arrives.
                powerView.setText(getString(R.string.device_electric_box_energy, "--"));
                dashBoard.setMax(22000);
                dashBoard.setTitle(getString(R.string.device_electric_box_power, "--"));
                voltageView.setText(getString(R.string.device_electric_box_voltage, "--"));
                currentView.setText(getString(R.string.device_electric_box_current, "--"));
                tempView.setText(getString(R.string.device_electric_box_temp, "--"));
                leakageView.setText(getString(R.string.device_electric_box_leakage, "--"));

                // The listener is set in this callback, so a click can only reach sendControl
                // after api exists.
                controlButton.setOnClickListener(ElectricBoxBranchActivity.this);
                // The order matters: api must exist before requestState uses it, and the push
                // listener is added after the first request.
                api = new ElectricBoxApi(getMqttServer(), getUserIdHash(), getHostId());
                requestState();
                registerStateListener();
            }
        });
    }

    /**
     * Clears loading before the null check so the indicator never stays on when a report has no
     * value.
     */
    private void applyState(ElectricBoxState.Value value) {
        setLoading(false);
        if (value == null) {return;}
        isOn = TextUtils.equals("on", value.getOnOff());
        refreshControlButton();
        // Energy is parsed as a long on its own path; bad text is logged and left at 0.
        long energy = 0;
        try {
            energy = Long.parseLong(value.getEnergy());
        } catch (NumberFormatException e) {
            Logger.e(e, "getState");
        }
        int power = parseIntOrZero(value.getPower());
        int current = parseIntOrZero(value.getCurrent());
        // The entries of the returned array are read below in the same order as the readings
        // passed in: energy, power, voltage, current, temperature, leakage.
        String[] meter=DeviceUtils.formatMeterReadings(energy,power,parseIntOrZero(value.getVoltage()),
                current,parseIntOrZero(value.getTemp()),parseIntOrZero(value.getLeakage()));
        powerView.setText(getString(R.string.device_electric_box_energy, meter[0]));
        dashBoard.setTitle(getString(R.string.device_electric_box_power, meter[1]));
        // The dashboard needle uses the raw power value, while its title uses the formatted text.
        dashBoard.setProgress(power);
        voltageView.setText(getString(R.string.device_electric_box_voltage, meter[2]));
        currentView.setText(getString(R.string.device_electric_box_current, meter[3]));
        tempView.setText(getString(R.string.device_electric_box_temp, meter[4]));
        leakageView.setText(getString(R.string.device_electric_box_leakage, meter[5]));

        remoteFlag = value.getRemote();//远程控制标志（0：不允许远程控制 1：允许远程控制）
        // Runs last, so the warning line is refreshed on every state, including when it becomes
        // empty.
        showWarnings(value.getWarning());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_electric_box_branch;
    }
}
