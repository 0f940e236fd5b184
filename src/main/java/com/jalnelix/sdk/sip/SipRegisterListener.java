/*
 * Reacts to SIP registration results. Only the failure callback acts; the progress, cleared and
 * success callbacks are empty.
 */
package com.jalnelix.sdk.sip;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cloudwebrtc.voip.sipenginev2.SipProfile;
import com.jalnelix.sdk.JalneLixPhoneService;
import com.jalnelix.sdk.RegisterState;
import com.jalnelix.sdk.contract.JalneLixPhoneContract;
import com.jalnelix.utils.Utils;

public class SipRegisterListener implements JalneLixPhoneContract.RetryRegistrationListener {
    @Override
    public void OnRegistrationFailed(Context context, SipProfile sipProfile, int sipcode, String sipreason) {

        String error = ("注册失败,code=" + sipcode + ",reason=" + sipreason);
        Log.e("SipRegisterListener",error);
        // Only code 503 triggers recovery: reset the transport, set the state to none, then send
        // an intent naming SipRegisterReceiver. Because the state is now none, the receiver's
        // registering/success guard does not stop a new attempt. Any other code is only logged.
        if (503 == sipcode) {
            Log.e("SipRegisterListener","重置端口");
            JalneLixPhoneService.instance().ResetTransport();
            JalneLixPhoneService.instance().setRegisterState(RegisterState.none);
            Utils.sendAppBroadcast(context, new Intent(context, SipRegisterReceiver.class));
        }
    }

    @Override
    public void OnRegistrationProgress(Context context, SipProfile sipProfile) {

    }
    @Override
    public void OnRegistrationCleared(Context context, SipProfile sipProfile) {

    }

    @Override
    public void OnRegistrationSuccess(Context context, SipProfile sipProfile) {

    }
}
