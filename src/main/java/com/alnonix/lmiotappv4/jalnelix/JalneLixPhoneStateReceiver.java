/*
 * Turns call-state broadcasts into launches of JalneLixCallActivity for three call states.
 * Broadcasts are ignored while a call screen has the in-call flag set. Broadcasts without a state
 * code, and broadcasts with any other state, are dropped too.
 */
package com.alnonix.lmiotappv4.jalnelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cloudwebrtc.voip.sipenginev2.CallState;

public class JalneLixPhoneStateReceiver extends BroadcastReceiver {
    private void startCallActivity(Context context, int code, CallState callState, String avatarUrl) {
        Intent intent = new Intent(context, JalneLixCallActivity.class);
        // The raw code is forwarded unchanged as "call_state".
        intent.putExtra("call_state", code);

        // The avatar is forwarded only for PushInconnimg, under the key "avatar_url" that the call
        // screen reads.
        if (callState == CallState.PushInconnimg) {
            intent.putExtra("avatar_url", avatarUrl);
        }

        // NEW_TASK is required because a receiver context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (JalneLixHelper.isInCall()) {
            return;
        }

        // A missing extra gives -1, which is dropped.
        int code = intent.getIntExtra("call_state", -1);
        if (code == -1) {
            return;
        }


        CallState callState = CallState.fromInt(code);
        // Only these three states fall through to the launch; the empty branches are deliberate
        // pass-throughs.
        if (callState == CallState.PushNewCall) {

        } else if (callState == CallState.PushInconnimg) {

        } else if (callState == CallState.NewCall) {

        } else {
            return;
        }

        String avatarUrl = intent.getStringExtra("income_avatar_url");
        startCallActivity(context, code, callState, avatarUrl);

    }
}
