/*
 * Points the current host at the MQTT server configured for the app's company type, then reboots
 * it. With no host selected the screen closes at once. Otherwise it shows the host's label, and
 * after a confirmation dialog applyMqttUrl splits the configured address and sends it through
 * HostApi. The reboot is issued from that request's success callback.
 */
package com.alnonix.lmiotappv4.ui.activity.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostApi;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.constant.CompanyMark;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;

public class HostMqttSettingsActivity extends BaseActivity {

    /**
     * Created in initData only after a host ID is known; applyMqttUrl relies on initData having
     * passed that check.
     */
    private HostApi hostApi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_host_mqtt_settings;
    }

    private void applyMqttUrl() {
        try {
            String ip = CompanyMark.get(getString(R.string.company_type)).serverIp;
            final String[] ipSrc = ip.split(":");
            if (ipSrc.length >= 2) {
                final String address = ipSrc[0];
                final String port = ipSrc[1];
                hostApi.setHostMqttUrl(getHostId(), address, port, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int code, String msg) {
                        showToast(R.string.setting_success);
                        // The reboot is requested only after the address is accepted, and its
                        // result goes to the default error-toast callback.
                        hostApi.rebootHost(new ErrorToastCallback<>());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        showToast(R.string.setting_failure);
                    }
                });
            } else {
                showToast(R.string.un_know_error);
            }
        } catch (Exception e) {
            // Any exception while reading the configuration or sending the request is reported as
            // a settings failure.
            showToast(R.string.setting_failure);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar(findView(R.id.activity_host_mqtt_settings_toolbar));
        enableHomeAsUp();
        final String hostId = getHostId();
        if (hostId == null || hostId.isEmpty()) {
            showToast(R.string.no_host);
            finish();
            return;
        }
        hostApi = new HostApi(getMqttServer(), getUserIdHash(), getHostId());
        final TextView noticeView =
                findView(R.id.activity_host_mqtt_settings_notice_tv);
        final Button surnButton = findView(R.id.activity_host_mqtt_settings_settings_btn);
        // The label uses the last six characters of the host ID in upper case, e.g. "a1b2c3d4e5"
        // becomes "LMIOTOS-C3D4E5"; shorter IDs are used whole, with their case unchanged.
        noticeView.setText(getString(R.string.settings_host_mqtt_settings_notice,
                hostId.length() >= 6 ? "LMIOTOS-" + hostId.substring(hostId.length() - 6)
                        .toUpperCase() : "LMIOTOS-" + hostId));
        surnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(HostMqttSettingsActivity
                        .this);
                builder.title(R.string.notice);
                builder.content("是否设置网关 MQTT 地址");
                builder.positiveText(R.string.ok);
                builder.negativeText(R.string.cancel);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        applyMqttUrl();
                    }
                });
                builder.show();
            }
        });
    }
}
