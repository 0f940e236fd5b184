package com.jalnelix.sdk.contract;

import android.content.Context;

import com.cloudwebrtc.voip.mediaengine.StreamType;
import com.cloudwebrtc.voip.sipenginev2.Call;
import com.cloudwebrtc.voip.sipenginev2.CallState;
import com.cloudwebrtc.voip.sipenginev2.SipProfile;

/**
 * The listeners of the intercom phone: JalneLixPhoneService reports call and registration events
 * to one main listener of each kind (kept by class name so it can be rebuilt after a restart),
 * and the main call listener hands them on to the screens' InCallStateListeners.
 */
public interface JalneLixPhoneContract {

    /**
     * The service's main call listener (IncomingListener).
     */
    interface CallStateListener {
        void OnCallStateChange(Context context, long uid, Call call, CallState callState);

        void OnPushCallStateChange(Context context, CallState callState);

        void OnDtmf(Call call, String dtmf);

        void OnMediaStreamReady(Call call, StreamType streamType);
    }

    /**
     * A screen following the current call (JalneLixCallActivity).
     */
    interface InCallStateListener {
        void OnCallStateChange(Context context, long callID, Call call, CallState callState);

        void OnDtmfMessageLListner(Call call, String dtmf);

        void OnPushCallStateChange(Context context, CallState callState);

        void OnMediaStreamReady(Call call, StreamType streamType);
    }

    /**
     * The service's main registration listener (SipRegisterListener), which retries.
     */
    interface RetryRegistrationListener {
        void OnRegistrationFailed(Context context, SipProfile sipProfile, int sipCode, String sipReason);

        void OnRegistrationProgress(Context context, SipProfile sipProfile);

        void OnRegistrationCleared(Context context, SipProfile sipProfile);

        void OnRegistrationSuccess(Context context, SipProfile sipProfile);
    }

    /**
     * Any other party following the registration.
     */
    interface RegistrationListener {
        void OnRegistrationCleared(SipProfile sipProfile);

        void OnRegistrationFailed(SipProfile sipProfile, int errorCode, String errorMessage);

        void OnRegistrationProgress(SipProfile sipProfile);

        void OnRegistrationSuccess(SipProfile sipProfile);
    }
}
