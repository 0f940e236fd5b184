/*
 * Lets the user turn two kinds of host push messages on or off, with one switch per kind. initData
 * builds a MsgApi for the current server, user hash and host, and wires each switch to send its
 * new state. It then loads the stored settings behind a wait dialog and applies them to the
 * switches. A failed save flips its switch back, so the switch ends up showing the last state that
 * was saved. The callbacks registered on msgApi are cleared in onDestroy.
 */
package com.alnonix.lmiotappv4.ui.activity.message;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.MsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgPushSettingList;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;

public class MessagePushSettingsActivity extends BaseActivity {

    private SwitchCompat hostConfigSwitch;
    private SwitchCompat hostUpdateSwitch;


    private MsgApi msgApi;


    @Override
    protected void onDestroy() {
        // msgApi is only assigned in initData, hence the null check before clearing its callbacks.
        if (msgApi != null) msgApi.removeAllCallbacks();
        super.onDestroy();
    }


    @Override
    protected void initData(Bundle savedInstanceState) {

        msgApi = new MsgApi(getMqttServer(), getUserIdHash(), getHostId());

        Toolbar toolbar = findView(R.id.activity_message_push_settings_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        hostConfigSwitch = findView(R.id.activity_message_push_settings_host_sw);
        hostUpdateSwitch = findView(R.id.activity_message_push_settings_host_update_sw);


        hostConfigSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SwitchCompat has already toggled by the time the click listener runs, so
                // isChecked is the state the user asked for. It is captured as final so the
                // failure callback can restore the opposite; for example, switching on and then
                // failing sets it back to off.
                final boolean isChecked = hostConfigSwitch.isChecked();
                msgApi.settingHostConfigPush(isChecked, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int responseCode, String responseMsg) {
                        showToast(R.string.setting_success);
                    }

                    @Override
                    public void onFailure(int responseCode, String responseMsg) {
                        super.onFailure(responseCode, responseMsg);
                        hostConfigSwitch.setChecked(!isChecked);
                    }
                });
            }
        });

        hostUpdateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same scheme as the config switch, applied to update pushes: send the new state,
                // and revert the switch if saving fails.
                final boolean isChecked = hostUpdateSwitch.isChecked();
                msgApi.settingHostUpdatePush(isChecked, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int responseCode, String responseMsg) {
                        showToast(R.string.setting_success);
                    }

                    @Override
                    public void onFailure(int responseCode, String responseMsg) {
                        super.onFailure(responseCode, responseMsg);
                        hostUpdateSwitch.setChecked(!isChecked);
                    }
                });
            }
        });


        // The wait dialog is closed through dismissLoading on both the success path and the
        // failure path.
        showWaitDialog();
        msgApi.getPushMsgConfig(new ErrorToastCallback<MsgPushSettingList.Recv>() {
            @Override
            public void onSuccess(MsgPushSettingList.Recv data, int responseCode, String responseMsg) {
                dismissLoading();

                // A null or empty config list leaves both switches as they are. Entries are
                // matched by objType: "hostconfig" drives the config switch, "hostupdate" drives
                // the update switch, and any other type is skipped. A switch is on only when
                // msgConfig equals "yes", so "no" or null turns it off. If a type appears twice,
                // the later entry wins.
                if (data.getConfig() != null && !data.getConfig().isEmpty()) {
                    for (MsgPushSettingList.Recv.Config config : data.getConfig()) {
                        String objType = config.getObjType();
                        boolean isOpen = TextUtils.equals("yes", config.getMsgConfig());

                        if (TextUtils.equals("hostconfig", objType))
                            hostConfigSwitch.setChecked(isOpen);

                        if (TextUtils.equals("hostupdate", objType))
                            hostUpdateSwitch.setChecked(isOpen);
                    }
                }
            }

            @Override
            public void onFailure(int responseCode, String responseMsg) {
                super.onFailure(responseCode, responseMsg);
                dismissLoading();
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_push_settings;
    }
}
