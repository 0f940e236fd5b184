package com.jalnelix.sdk.core;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import com.cloudwebrtc.voip.mediaengine.VideoFrameInfo;
import com.jalnelix.sdk.contract.JalneLixPhoneContract;
import com.jalnelix.sdk.model.DoorCallInfo;

/**
 * What a call screen does with the current intercom call: answer, video, microphone, hang up,
 * and follow its state. Factory.create() gives one bound to JalneLixPhoneService.
 */
public interface IJalnelixMediaApi {

    /**
     * True once the phone service runs.
     */
    boolean isReady();

    /**
     * Answers the call: a SIP call ringing here is accepted with video; a call announced by push
     * is answered by calling the door (or the other room) back.
     */
    void answerCall();

    void hangup();

    void initCamera(Activity activity, GLSurfaceView remoteView, SurfaceView localView);

    void startVideoChannel(Activity activity);

    void stopVideoChannel();

    void refreshVideo(Activity activity);

    /**
     * The video rates and size of the running call, or null without the phone service.
     */
    VideoFrameInfo getVideoFrameInfo();

    void muteMic(boolean mute);

    /**
     * Releases the video renderers.
     */
    void destroyMedia();

    DoorCallInfo getDoorCallInfo();

    void addCallStateListener(JalneLixPhoneContract.InCallStateListener listener);

    void removeCallStateListener(JalneLixPhoneContract.InCallStateListener listener);

    class Factory {
        public static IJalnelixMediaApi create() {
            return new JalnelixMediaApiImpl();
        }
    }
}
