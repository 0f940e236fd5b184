/*
 * Wraps JalneLixPhoneService behind IJalnelixMediaApi and checks isReady on every call rather than
 * once, so a screen can hold this object before the service starts and use it once the service
 * runs. The media methods go to JalneLixPhoneService.instance(), while the call info and the state
 * listeners go to JalneLixPhoneCallInfo and IncomingListener, which are used without the service.
 */
package com.jalnelix.sdk.core;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import com.cloudwebrtc.voip.mediaengine.VideoFrameInfo;
import com.jalnelix.sdk.JalneLixPhoneCallInfo;
import com.jalnelix.sdk.JalneLixPhoneService;
import com.jalnelix.sdk.contract.JalneLixPhoneContract;
import com.jalnelix.sdk.model.DoorCallInfo;
import com.jalnelix.sdk.sip.IncomingListener;

/**
 * IJalnelixMediaApi on the running JalneLixPhoneService. Without the service the media calls do
 * nothing, and hangup just forgets the call.
 */
class JalnelixMediaApiImpl implements IJalnelixMediaApi {

    @Override
    public boolean isReady() {
        return JalneLixPhoneService.isReady();
    }

    @Override
    public void answerCall() {
        if (!isReady()) {
            return;
        }
        // Chooses the answer path by whether JalneLixPhoneCallInfo holds a SIP call; the two
        // service methods differ only in the case of their first letter, so keep them apart when
        // editing.
        if (JalneLixPhoneCallInfo.getInstance().getCall() != null) {
            JalneLixPhoneService.instance().AnswerCall(true);
        } else {
            JalneLixPhoneService.instance().answerCall();
        }
    }

    @Override
    public void hangup() {
        if (isReady()) {
            JalneLixPhoneService.instance().hangUp();
        } else {
            // With the service down, only the stored call info is reset.
            JalneLixPhoneCallInfo.getInstance().reset();
        }
    }

    @Override
    public void initCamera(Activity activity, GLSurfaceView remoteView, SurfaceView localView) {
        if (isReady()) {
            JalneLixPhoneService.instance().initCamera(activity, remoteView, localView);
        }
    }

    @Override
    public void startVideoChannel(Activity activity) {
        if (isReady()) {
            JalneLixPhoneService.instance().startVideoChannel(activity);
        }
    }

    @Override
    public void stopVideoChannel() {
        if (isReady()) {
            JalneLixPhoneService.instance().stopVideoChannel();
        }
    }

    @Override
    public void refreshVideo(Activity activity) {
        if (isReady()) {
            JalneLixPhoneService.instance().refreshVideo(activity);
        }
    }

    @Override
    public VideoFrameInfo getVideoFrameInfo() {
        // Callers must handle null while the service is not running.
        return isReady() ? JalneLixPhoneService.instance().getVideoFrameInfo() : null;
    }

    @Override
    public void muteMic(boolean mute) {
        if (isReady()) {
            JalneLixPhoneService.instance().muteMic(mute);
        }
    }

    @Override
    public void destroyMedia() {
        if (isReady()) {
            JalneLixPhoneService.instance().destroySurface();
        }
    }

    @Override
    public DoorCallInfo getDoorCallInfo() {
        // Read from the stored call info even while the service is down.
        return JalneLixPhoneCallInfo.getInstance().getDoorCallInfo();
    }

    @Override
    public void addCallStateListener(JalneLixPhoneContract.InCallStateListener listener) {
        // IncomingListener holds listeners statically, so they outlive this object; a screen
        // should remove the same instance it added.
        IncomingListener.addCallStateListener(listener);
    }

    @Override
    public void removeCallStateListener(JalneLixPhoneContract.InCallStateListener listener) {
        IncomingListener.removeCallStateListener(listener);
    }
}
