/*
 * Loads the host's read-attribute timeout setting (an on/off flag and a count) through HostApi and
 * shows it in a switch and a text box. It sends the edited values back when the user saves.
 * initData must build hostApi before subscribeDeviceStates runs, since that method calls it at
 * once. onDestroy removes the callbacks still waiting on hostApi.
 */
package com.alnonix.lmiotappv4.ui.activity.device.host;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostApi;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostReadAttributeTimeoutGet;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;

/**
 * @Desc : 读取网关属性时间设置
 */
public class HostReadAttrTimeoutSettingsActivity extends BaseActivity {

    /**
     * Built in initData from the MQTT server, user id hash and host id; both the read and the save
     * go through this one instance.
     */
    private HostApi hostApi;
    private Switch timeoutSwitch;
    private EditText timeoutEdit;

    /**
     * Called once from initData; the reply puts the flag into the switch and the count into the
     * edit box, so the user starts from the host's current values.
     */
    private void subscribeDeviceStates() {
        // 读取当前的超时开关与次数并显示
        hostApi.getReadAttributeTimeout(new ErrorToastCallback<HostReadAttributeTimeoutGet.recv>() {
            @Override
            public void onSuccess(HostReadAttributeTimeoutGet.recv recv, int code, String message) {
                boolean flag = recv.isFlag();
                int count = recv.getCnt();
                timeoutSwitch.setChecked(flag);
                timeoutEdit.setText(String.valueOf(count));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onDestroy that comes before initData has assigned hostApi.
        if (hostApi != null) {
            hostApi.removeAllCallbacks();
        }
    }


    /**
     * Empty text shows a toast and sends nothing, as does text that is not an int, such as "1.5"
     * or a number past the int range; "-3" parses and is sent unchanged together with the switch
     * state.
     */
    public void save(View view) {
        String s = timeoutEdit.getText().toString();
        if (TextUtils.isEmpty(s)) {
            showToast("请填写时间");
            return;
        }
        int time;
        try {
            time = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            showToast("请填写正确的时间");
            return;
        }
        boolean isChecked = timeoutSwitch.isChecked();
        hostApi.configReadAttributeTimeout(isChecked, time, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int code, String msg) {
                showToast(R.string.setting_success);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_host_read_attr_timeout_settings;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findView(R.id.activity_device_host_read_attr_timeout_settings_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        timeoutSwitch = (Switch) findView(R.id.activity_device_host_read_attr_timeout_settings_sw);
        timeoutEdit = (EditText) findView(R.id.activity_device_host_read_attr_timeout_settings_et);

        // This must come before subscribeDeviceStates, which uses hostApi straight away.
        hostApi = new HostApi(getMqttServer(), getUserIdHash(), getHostId());
        subscribeDeviceStates();
    }
}
