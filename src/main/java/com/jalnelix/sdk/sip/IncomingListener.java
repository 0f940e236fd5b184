/*
 * Fans out SIP call events from the engine. Call-state and push-state changes are first sent as an
 * app broadcast with action "com.jalnelix.call.state", then passed to every registered
 * InCallStateListener. DTMF and media-stream events are only forwarded, with no broadcast. The
 * listener list is static, so listeners added through the static methods receive events from
 * whichever instance the service holds.
 */
package com.jalnelix.sdk.sip;

import android.content.Context;
import android.content.Intent;

import logging.core.util.AppLog;

import com.cloudwebrtc.voip.mediaengine.StreamType;
import com.cloudwebrtc.voip.sipenginev2.Call;
import com.cloudwebrtc.voip.sipenginev2.CallState;
import com.jalnelix.sdk.JalneLixPhoneService;
import com.jalnelix.sdk.contract.JalneLixPhoneContract;
import com.jalnelix.utils.Utils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/***
 * JalneLix SDK 电话事件监听
 */
public class IncomingListener implements JalneLixPhoneContract.CallStateListener {

    //回调监听
    private static List<JalneLixPhoneContract.InCallStateListener> stateListeners = new CopyOnWriteArrayList<>();

    /**
     * contains uses equals, so adding the same listener twice keeps one entry. Removing a listener
     * that is absent does nothing.
     */
    public static void addCallStateListener(JalneLixPhoneContract.InCallStateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public static void removeCallStateListener(JalneLixPhoneContract.InCallStateListener listener) {
        stateListeners.remove(listener);
    }


    @Override
    public void OnCallStateChange(Context context, long uid, Call call, CallState call_state) {
        // 发送广播，所有模块可以接受该事件
        Intent intent = new Intent("com.jalnelix.call.state");
        // The uid goes out as a long extra, "call_info", and the state as the int from
        // IntgerValue, so receivers must read both with the matching types.
        intent.putExtra("call_info", uid);
        intent.putExtra("call_state", call_state.IntgerValue());
        Utils.sendAppBroadcast(context, intent);

        // The broadcast is sent before listeners run, in the order they were added. A listener
        // that adds or removes listeners from inside this loop does not change the current pass.
        for (JalneLixPhoneContract.InCallStateListener listener : stateListeners) {
            listener.OnCallStateChange(context, uid, call, call_state);
        }

    }

    @Override
    public void OnPushCallStateChange(Context context, CallState call_state) {
        // 发送广播，所有模块可以接受该事件
        Intent intent = new Intent("com.jalnelix.call.state");
        intent.putExtra("call_state", call_state.IntgerValue());
        // Only the PushInconnimg state adds the avatar URL, read from the service singleton at
        // send time. Every other push state carries only call_state.
        if (call_state.IntgerValue() == CallState.PushInconnimg.IntgerValue()) {
            AppLog.debug("---IncomingListener---OnPushCallStateChange-----income_avatar_url:" + JalneLixPhoneService.instance().getIncomeAvatarUrl());
            intent.putExtra("income_avatar_url", JalneLixPhoneService.instance().getIncomeAvatarUrl());
        }
        Utils.sendAppBroadcast(context, intent);
        for (JalneLixPhoneContract.InCallStateListener listener : stateListeners) {
            listener.OnPushCallStateChange(context, call_state);
        }
    }

    @Override
    public void OnDtmf(Call call, String strdmtf) {
        for (JalneLixPhoneContract.InCallStateListener listener : stateListeners) {
            // DTMF events are relayed to listeners through OnDtmfMessageLListner.
            listener.OnDtmfMessageLListner(call, strdmtf);
        }
    }

    @Override
    public void OnMediaStreamReady(Call call, StreamType stype) {
        for (JalneLixPhoneContract.InCallStateListener listener : stateListeners) {
            listener.OnMediaStreamReady(call, stype);
        }
    }
}
