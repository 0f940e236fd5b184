/*
 * Drives SIP registration from broadcasts. A start intent initializes the core and starts the
 * phone service if it is not running. Any other intent passes a chain of checks: the service must
 * be ready, not already registering or registered, and the stored SIP info must be valid. It then
 * either refreshes the existing registration or registers a new account built from the stored
 * SipInfoData and the transport setting. A 503 failure in SipRegisterListener leads back into
 * these checks.
 */
package com.jalnelix.sdk.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.core.util.AppLog;

import com.jalnelix.sdk.JalneLixPhoneService;
import com.jalnelix.sdk.RegisterState;
import com.jalnelix.sdk.SipInfoStore;
import com.jalnelix.sdk.SipSettings;
import com.jalnelix.sdk.config.SipAccountConfig;
import com.jalnelix.sdk.core.JalnelixCore;
import com.jalnelix.sdk.model.SipInfoData;
import com.jalnelix.utils.ServiceUtils;

/**
 * 注册接受广播
 *
 */
public class SipRegisterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JalnelixCore.isStartIntent(intent)) {
            JalnelixCore.initialize(context);
            // 启动DoorDu SIP 服务
            if (!ServiceUtils.isServiceRunning(context, JalneLixPhoneService.class)) { // 这里判断下服务是否活着，如果没有就启动

                // A failure to start the service is printed and swallowed, so onReceive still
                // returns normally. No registration is attempted on this path.
                try {
                    JalneLixPhoneService.startService(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                AppLog.debug("SipRegisterReceiver", "--- JalneLixPhoneService 正在启动");
            }
            return;
        } else {
            // 检测是否注册成功
            if (!JalneLixPhoneService.isReady()) {
                AppLog.debug("SipRegisterReceiver", "SipService Not Ready");
                JalneLixPhoneService.startService(context);
                return;
            }

            // 如果SIP注册动作已经执行或已注册，不再执行sip注册
            RegisterState registerState = JalneLixPhoneService.instance().getRegisterState();
            // Any other state, such as none after a 503 failure, passes this guard.
            if (registerState == RegisterState.registering
                    || registerState == RegisterState.success) {
                AppLog.info("SipRegisterReceiver", "已经在注册中……");
                return;
            }

            // sip 凭证有效性检测。
            if (!SipInfoStore.getInstance().isValid()) {
                AppLog.info("SipRegisterReceiver", "--- sipInfo in valid");
                return;
            }

            // 执行sip 注册操作
            if (JalneLixPhoneService.isReady()) {
                // Fresh listener instances are installed on every pass. IncomingListener's
                // listener list is static, so listeners already added to it are kept.
                JalneLixPhoneService.instance().setCallStateMainListener(new IncomingListener());
                JalneLixPhoneService.instance().setRegisterMainListener(new SipRegisterListener());
                // An already registered profile is only refreshed, and no new account config is
                // built.
                if (JalneLixPhoneService.instance().ProfileIsRegistered()) {
                    AppLog.info("SipRegisterReceiver", "SIP 刷新注册...");
                    JalneLixPhoneService.instance().RefreshRegistration();

                } else {
                    AppLog.info("SipRegisterReceiver", "SipTransportType " + SipSettings.getInstance().getTransportType());
                    SipInfoData sipInfo = SipInfoStore.getInstance().getSipInfo();
                    // rtcp_fb disables feedback only when it equals "0". For example, null gives
                    // !"0".equals(null), which is true, so feedback is enabled.
                    SipAccountConfig accountConfig = new SipAccountConfig.Builder(sipInfo.sip_no, sipInfo.sip_password)
                            .setDomain(sipInfo.sip_domain)
                            .enableRtcpFb(!"0".equals(sipInfo.rtcp_fb))
                            .setTransportType(SipSettings.getInstance().getTransportType())
                            .build();
                    JalneLixPhoneService.instance().registerSipAccount(accountConfig);
                }
            }
        }
    }
}
