/*
 * Android background service that owns the SIP engine and an MQTT push client and exposes both as
 * one call-control API for door-entry calls and app-to-app calls. onStartCommand builds the engine
 * through startSipEngine, whose 100 ms timer posts message 0 to a main-looper Handler so that
 * sipEngine.RunEventLoop runs on the main thread. Registration events update registerState and are
 * passed to a reflectively restored main listener and then to every added listener. MQTT push
 * messages are parsed on the same Handler: a makeCall push records a pending DoorCallInfo or
 * HuHuToCallInfo in the JalneLixPhoneCallInfo singleton and arms a 40 second timeout, and
 * answerCall then dials out over SIP from that record. That singleton holds the one tracked call
 * that the call, media and video methods act on, and it is reset when a call ends, is hung up or
 * times out.
 */
package com.jalnelix.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import com.cloudwebrtc.util.RTCAudioManager;
import com.cloudwebrtc.util.UIUtils;
import com.cloudwebrtc.voip.mediaengine.CallStatistics;
import com.cloudwebrtc.voip.mediaengine.MediaDirection;
import com.cloudwebrtc.voip.mediaengine.RTCVoiceEngine;
import com.cloudwebrtc.voip.mediaengine.StreamType;
import com.cloudwebrtc.voip.mediaengine.VideoFrameInfo;
import com.cloudwebrtc.voip.mediaengine.VideoStreamObserver;
import com.cloudwebrtc.voip.sipenginev2.Call;
import com.cloudwebrtc.voip.sipenginev2.CallState;
import com.cloudwebrtc.voip.sipenginev2.CallStateEventListener;
import com.cloudwebrtc.voip.sipenginev2.Config;
import com.cloudwebrtc.voip.sipenginev2.Direction;
import com.cloudwebrtc.voip.sipenginev2.DtmfMethod;
import com.cloudwebrtc.voip.sipenginev2.RegistrationEventListener;
import com.cloudwebrtc.voip.sipenginev2.SipEngine;
import com.cloudwebrtc.voip.sipenginev2.SipEngineFactory;
import com.cloudwebrtc.voip.sipenginev2.SipProfile;
import com.cloudwebrtc.voip.sipenginev2.SipProfileManager;
import com.cloudwebrtc.voip.sipenginev2.impl.CallImpl;
import com.jalnelix.sdk.config.CallParams;
import com.jalnelix.sdk.config.SipAccountConfig;
import com.jalnelix.sdk.config.SipConfig;
import com.jalnelix.sdk.config.TerminalType;
import com.jalnelix.sdk.config.VideoStreamConfig;
import com.jalnelix.sdk.contract.JalneLixPhoneContract;
import com.jalnelix.sdk.core.JalnelixAPICallBack;
import com.jalnelix.sdk.core.JalnelixCore;
import com.jalnelix.sdk.core.JalnelixSDKManager;
import com.jalnelix.sdk.core.exception.CustomerThrowable;
import com.jalnelix.sdk.model.DoorCallInfo;
import com.jalnelix.sdk.model.HuHuToCallInfo;
import com.jalnelix.sdk.model.PushInfoData;
import com.jalnelix.sdk.model.SipInfoData;
import com.jalnelix.sdk.sip.SipRegisterReceiver;
import com.jalnelix.utils.NetworkUtils;
import com.jalnelix.utils.Utils;
import com.jalnelix.utils.VideoSizeMode;
import com.google.gson.Gson;

import logging.core.util.AppLog;
import logging.core.util.AppLog.FileLog;
import lib.core.mqtt.PushMqttClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;
import org.webrtc.videoengine.VideoCaptureAndroid;

/**
 * Acts as the video stream observer, the call-state and registration observer of the SIP engine,
 * and the MQTT listener, so every engine and push callback lands on this object.
 */
public class JalneLixPhoneService extends Service implements VideoStreamObserver, CallStateEventListener, RegistrationEventListener, PushMqttClient.MqttListener {
    /**
     * Assigned at the end of onCreate and cleared in onDestroy; instance() and isReady() read it,
     * and runEventLoop and startVideoChannel do nothing while it is null.
     */
    private static JalneLixPhoneService sInstance;
    /**
     * Static, so NetworkChangeReceiver reaches it directly; it is null until startSipEngine runs
     * and again after onDestroy or during terminateSipEngine.
     */
    private static SipEngine sipEngine;
    private VideoStreamConfig videoStreamConfig;
    private AudioManager audioManager;
    private Handler handler;
    private PushMqttClient mqttClient;
    private NetworkChangeReceiver networkReceiver;
    private SipInfoData sipInfo;
    private SipProfile sipProfile;
    private RTCAudioManager rtcAudioManager;

    private final String TAG = JalneLixPhoneService.class.getSimpleName();

    /**
     * Filled from the voice-call stream maximum in startSipEngine; it stays 0 when the platform
     * reports no usable maximum, and then volumeBase is left at 200.
     */
    private int maxVolume = 0;
    private int volumeBase = 200;
    /**
     * Moved by the four registration callbacks, by registerSipAccount and makeDeRegister, and
     * reset to none when the engine starts or the service is destroyed.
     */
    private RegisterState registerState = RegisterState.none;//标记Sip初始状态
    /**
     * Runs the repeating task that pumps the SIP event loop; it is cancelled in onDestroy, and a
     * cancelled Timer cannot take new tasks.
     */
    private Timer scheduler = new Timer("SipEngine scheduler");
    /**
     * Chosen in initCamera, flipped by swapCamera; true maps to camera index 1 and false to index
     * 0 in startVideoChannel and swapCamera.
     */
    private boolean useFrontCamera = true;
    // 为了在service中监听到sip的注册信息
    private SharedPreferences preferences;
    /**
     * Both main listeners are cached here once set or once recreated from the class name stored in
     * preferences.
     */
    private JalneLixPhoneContract.RetryRegistrationListener registerMainListener = null;
    private JalneLixPhoneContract.CallStateListener callStateMainListener = null;
    private List<JalneLixPhoneContract.CallStateListener> callStateListeners = new ArrayList();
    private List<JalneLixPhoneContract.RegistrationListener> registrationListeners = new ArrayList();

    private VideoRendererGui.ScalingType scalingType;
    private VideoRenderer.Callbacks renderCallbacks;

    /**
     * Default shared preferences holding the persisted "VideoSizeMode"; it is only assigned in
     * initCamera, so currentVideoSizeMode needs initCamera to have run first.
     */
    private SharedPreferences videoSettings = null;
    private Direction direction = Direction.Incoming;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void closeAudioManager() {
        if (rtcAudioManager != null) {
            rtcAudioManager.close();
            rtcAudioManager = null;
        }
    }

    /**
     * Throws rather than returning null so callers fail fast when the service is not between
     * onCreate and onDestroy; check isReady() first to avoid the exception.
     */
    public static JalneLixPhoneService instance() {
        if (sInstance != null) {
            return sInstance;
        }
        throw new RuntimeException("the_service_instance_ not instanciated yet");
    }

    public static boolean isReady() {
        return sInstance != null;
    }

    public static void startService(Context context) {
        Intent service = new Intent(context, JalneLixPhoneService.class);
        context.startService(service);
    }

    /**
     * Sets the core context before stopping, so core code has a context even when the service was
     * never created in this process.
     */
    public static void stopService(Context context) {
        JalnelixCore.setContext(context);
        Intent service = new Intent(context, JalneLixPhoneService.class);
        context.stopService(service);
    }

    /**
     * Accepts the engine's current tracked call directly, with the first Accept argument always
     * true and video chosen by the caller; returns false only when no call is tracked.
     */
    public boolean AnswerCall(boolean accept_video) {
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        if (call != null) {
            call.Accept(true, accept_video);
            return true;
        }
        return false;
    }

    /**
     * True only when a call is tracked and its state is one of eight live states: Answered,
     * Updated, Resuming, Paused, Pausing, Updating, Resumed or EarlyMedia; ringing and ended calls
     * count as not in a call.
     */
    public boolean InCalling() {
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        return (call == null || (call.GetCallState() != CallState.Answered && call.GetCallState() != CallState.Updated && call.GetCallState() != CallState.Resuming && call.GetCallState() != CallState.Paused && call.GetCallState() != CallState.Pausing && call.GetCallState() != CallState.Updating && call.GetCallState() != CallState.Resumed && call.GetCallState() != CallState.EarlyMedia)) ? false : true;
    }

    @Override
    public void OnCallStateChange(long call_id, int stateCode) {
        // The engine reports calls by native id, so a fresh wrapper is built per event; calls are
        // matched by GetUniqueId, not by object identity.
        Call call = new CallImpl(call_id);
        CallState state = CallState.fromInt(stateCode);
        // Any real SIP state event cancels the pending push timeout, because once the SIP call
        // exists its own states drive the call's end.
        handler.removeCallbacks(hangUpRunnable);
        if (AppLog.debugEnabled) {
            String call_from = call.GetCallerId();
            AppLog.warn(TAG, "OnCallStateChange (callid=" + call_from + ", call = " + call.GetUniqueId() + ", code = " + call.GetErrorCode() + ", state = " + state.toString() + ", device_type= " + call.GetDeviceType() + ", Direction= " + call.GetDirection() + ")");
        }
        if (AppLog.debugEnabled) {
            AppLog.warn(TAG, "sipProfile" + call.GetProfile().toString());
        }
        Call mCurrentCall = JalneLixPhoneCallInfo.getInstance().getCall();
        AppLog.info(TAG, "call----" + mCurrentCall);
        // Only one call is tracked at a time: a second NewCall while one is held is refused with
        // SIP 486 Busy Here and never stored.
        if (state == CallState.NewCall) {
            if (mCurrentCall != null) {
                AppLog.warn(TAG, "-----Reject mCurrentCall");
                call.Reject(486, "Busy Here");
                return;
            } else {
                // The first NewCall becomes the tracked call, with its state and start time
                // recorded before any listener hears about it.
                JalneLixPhoneCallInfo.getInstance().setCall(call).setCallState(state).setStartTime(System.currentTimeMillis());
                // Registering as observer only for video-capable calls is what feeds
                // OnIncomingRate, OnOutgoingRate and OnVideoFrameSizeChanged into videoFrameInfo.
                if (call.GetSupportVideo()) {
                    call.GetMediaStream().GetVideoStream().RegisterVideoStreamObserver(this);
                }
            }
        }
        Direction direction = null;
        Call mCurrentCall2 = JalneLixPhoneCallInfo.getInstance().getCall();
        // Events for any call other than the one held in JalneLixPhoneCallInfo are not forwarded.
        if (mCurrentCall2 != null && call.GetUniqueId().equals(mCurrentCall2.GetUniqueId())) {
            JalneLixPhoneCallInfo.getInstance().setCallState(state);
            if (state == CallState.EarlyMedia) {
                JalneLixPhoneCallInfo.getInstance().setEarlyMediaReady(true);
            }
            if (state == CallState.Answered) {
                // Repeated Answered events keep the first connection time; it is written only on
                // the first Answered or when the stored time is still 0.
                if (!JalneLixPhoneCallInfo.getInstance().isAnswered() || JalneLixPhoneCallInfo.getInstance().getConnectionTime() == 0) {
                    JalneLixPhoneCallInfo.getInstance().setAnswered(true).setConnectionTime(System.currentTimeMillis());
                }
            }
            direction = call.GetDirection();
            // An incoming NewCall is stored but not forwarded to the listener; listeners only hear
            // later states of an incoming call.
            if (Direction.Incoming.equals(direction) && state == CallState.NewCall) {
                AppLog.warn(TAG, "OnCallStateChange: 来电 ");
                return;
            }
            JalneLixPhoneContract.CallStateListener mainCSListener = getCallStateMainListener();
            if (mainCSListener != null) {
                mainCSListener.OnCallStateChange(this, call_id, call, state);
            }
            // These five states end the call: the tracked call info is cleared and the audio
            // manager closed after the listener has seen the final state, so the listener can
            // still read the call info.
            if (state == CallState.Failed || state == CallState.Unknown || state == CallState.Hangup || state == CallState.Cancel || state == CallState.Rejected) {
                JalneLixPhoneCallInfo.getInstance().reset();
                closeAudioManager();
                AppLog.warn(TAG, "通话结束！");
            }
        }
    }

    @Override
    public void OnDtmf(long call_id, String tone) {
        AppLog.debug(TAG, "OnDtmf tone=" + tone);
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        JalneLixPhoneContract.CallStateListener mainCSListener = getCallStateMainListener();
        if (mainCSListener != null && call != null) {
            mainCSListener.OnDtmf(call, tone);
        }
    }

    @Override
    public void OnIncomingRate(int video_channel, int framerate, int bitrate) {
        if (AppLog.debugEnabled) {
            AppLog.debug(TAG, "PhoneService::OnIncomingRate(framerate=" + framerate + ",bitrate=" + (bitrate / 1024) + ")");
        }
        this.videoFrameInfo.rx_bitrate = bitrate;
        this.videoFrameInfo.rx_framerate = framerate;
    }

    @Override
    public void OnMediaStreamReady(long call_id, int wstream) {
        StreamType streamType = StreamType.fromInt(wstream);
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();

        // Video readiness is only reported once the call is answered and supports video, and it
        // switches audio to the loudspeaker.
        if (streamType == StreamType.VideoStream && call != null && call.GetSupportVideo() && JalneLixPhoneCallInfo.getInstance().isAnswered()) {
            AppLog.info(TAG, "OnMediaStreamReady VideoStream");
            setLoudspeakerStatus(true);
            JalneLixPhoneCallInfo.getInstance().setVideoStreamReady(true);
            JalneLixPhoneContract.CallStateListener mainCSListener = getCallStateMainListener();
            if (mainCSListener != null && call != null) {
                mainCSListener.OnMediaStreamReady(call, streamType);
            }
        }
        // The audio stream creates the audio manager once per call (initAudioManager returns early
        // when one exists) and defaults output to the loudspeaker.
        if (streamType == StreamType.AudioStream) {
            AppLog.info(TAG, "OnMediaStreamReady AudioStream");
            initAudioManager();
            setLoudspeakerStatus(true);
            JalneLixPhoneCallInfo.getInstance().setVoiceStreamReady(true);
            JalneLixPhoneContract.CallStateListener mainCSListener2 = getCallStateMainListener();
            if (mainCSListener2 != null && call != null) {
                mainCSListener2.OnMediaStreamReady(call, streamType);
            }
        }
    }

    @Override
    public void OnOutgoingRate(int video_channel, int framerate, int bitrate) {
        if (AppLog.debugEnabled) {
            AppLog.debug(TAG, "PhoneService::OnOutgoingRate(framerate=" + framerate + ",bitrate=" + (bitrate / 1024) + ")");
        }
        this.videoFrameInfo.tx_bitrate = bitrate;
        this.videoFrameInfo.tx_framerate = framerate;
    }

    @Override
    public void OnRegistrationCleared(SipProfile profile) {
        AppLog.info(TAG, "OnRegistrationCleared: ");
        AppLog.debug(TAG, "OnRegistrationProgress sip_no = " + profile.username);
        this.registerState = RegisterState.none;
        JalneLixPhoneContract.RetryRegistrationListener mainRRListener = getRegisterMainListener();
        if (mainRRListener != null) {
            mainRRListener.OnRegistrationCleared(this, profile);
        }
        for (JalneLixPhoneContract.RegistrationListener listener : this.registrationListeners) {
            listener.OnRegistrationCleared(profile);
        }
    }

    @Override
    public void OnRegistrationFailed(SipProfile profile, int error_code, String error_message) {
        AppLog.info(TAG, "OnRegistrationFailed: ");
        AppLog.debug(TAG, "注册失败：OnRegistrationProgress sip_no = " + profile.username);
        this.registerState = RegisterState.failer;
        JalneLixPhoneContract.RetryRegistrationListener mainRRListener = getRegisterMainListener();
        if (mainRRListener != null) {
            mainRRListener.OnRegistrationFailed(this, profile, error_code, error_message);
        }
        for (JalneLixPhoneContract.RegistrationListener listener : this.registrationListeners) {
            listener.OnRegistrationFailed(profile, error_code, error_message);
        }
    }

    @Override
    public void OnRegistrationProgress(SipProfile profile) {
        AppLog.info(TAG, "OnRegistrationProgress: ");
        AppLog.warn(TAG, "OnRegistrationProgress sip_no = " + profile.username);
        this.registerState = RegisterState.registering;
        JalneLixPhoneContract.RetryRegistrationListener mainRRListener = getRegisterMainListener();
        if (mainRRListener != null) {
            mainRRListener.OnRegistrationProgress(this, profile);
        }
        for (JalneLixPhoneContract.RegistrationListener listener : this.registrationListeners) {
            listener.OnRegistrationProgress(profile);
        }
    }

    @Override
    public void OnRegistrationSuccess(SipProfile profile) {
        AppLog.info(TAG, "OnRegistrationSuccess: ");
        AppLog.debug(TAG, "注册成功：OnRegistrationProgress sip_no = " + profile.username);
        this.registerState = RegisterState.success;
        JalneLixPhoneContract.RetryRegistrationListener mainRRListener = getRegisterMainListener();
        if (mainRRListener != null) {
            mainRRListener.OnRegistrationSuccess(this, profile);
        }
        for (JalneLixPhoneContract.RegistrationListener listener : this.registrationListeners) {
            listener.OnRegistrationSuccess(profile);
        }
    }

    @Override
    public void OnVideoFrameSizeChanged(int video_channel, int width, int height) {
        if (AppLog.debugEnabled) {
            AppLog.debug(TAG, "PhoneService::OnVideoFrameSizeChanged(video_channel=" + video_channel + ",width=" + width + ",height=" + height + ")");
        }
        this.videoFrameInfo.rx_video_width = width;
        this.videoFrameInfo.rx_video_height = height;
    }

    /**
     * Asks the engine about the profile last used by registerSipAccount; false when none is held
     * or the engine is gone.
     */
    public boolean ProfileIsRegistered() {
        if (this.sipProfile == null || sipEngine == null) {
            return false;
        }
        return sipEngine.GetRegistrationManager().ProfileIsRegistered(this.sipProfile);
    }

    /**
     * Only guards on sipProfile, so it relies on the engine existing whenever a profile is held;
     * onDestroy and makeDeRegister clear the profile together with or before the engine.
     */
    public void RefreshRegistration() {
        if (this.sipProfile == null) {
            return;
        }
        AppLog.info(TAG, "刷新注册");
        sipEngine.GetRegistrationManager().RefreshRegistration(this.sipProfile);
    }

    public void ResetTransport() {
        if (sipEngine != null) {
            sipEngine.ResetTransport();
        }
    }

    /**
     * Re-negotiates the tracked call with video switched on or off; silently does nothing without
     * a call.
     */
    public void UpdateCall(boolean enable_video) {
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        if (call == null) {
            return;
        }
        call.UpdateCall(enable_video);
    }

    public void addRegistrationListener(JalneLixPhoneContract.RegistrationListener l) {
        this.registrationListeners.add(l);
    }

    /**
     * Answers a pushed call by dialing out, not by accepting an incoming SIP call: incomingType 1
     * dials the door's SIP number, any other type dials the peer app with a leading "*"; it
     * returns false when the matching pushed info is missing.
     */
    public boolean answerCall() {
        // Cancels the 40 second push timeout first so it cannot reset the call info while the
        // outgoing call is being set up.
        handler.removeCallbacks(this.hangUpRunnable);
        int incommingType = JalneLixPhoneCallInfo.getInstance().getIncommingType();
        DoorCallInfo doorCallInfo;
        if (incommingType == 1) {
            doorCallInfo = JalneLixPhoneCallInfo.getInstance().getDoorCallInfo();
            if (doorCallInfo != null) {
                AppLog.info(TAG, "------------answerCall()------makeCall----------");
                // Publishes hangUpCall with this device's own SIP number so the other devices in
                // the room stop ringing; messageArrived on this device drops the echo because
                // toSipNO matches its own number.
                sendHangUpMessage(doorCallInfo.getAppRoomId(), sipInfo.sip_no, doorCallInfo.getTransactionID());
                String transactionID = doorCallInfo.getTransactionID();
                // Reports the call as answered to the API manager only when a transaction ID
                // exists and the manager is set; the result only affects logging.
                if (!TextUtils.isEmpty(transactionID) && JalnelixSDKManager.getJalnelixAPIManager() != null) {
                    JalnelixSDKManager.getJalnelixAPIManager().setAnswer(transactionID, "1", new JalnelixAPICallBack() {
                        public void onRecordSaved(String bean) {
                            AppLog.info(TAG, "通话记录成功");
                        }

                        @Override
                        public void onFailure(CustomerThrowable throwable) {
                            Log.e(TAG, "通话记录失败 " + throwable.getMessage());
                        }

                        @Override
                        public void onResponse(Object response) {
                            onRecordSaved((String) response);
                        }
                    });
                }
                // Door calls go through makeCall, so they are audio only and fail when the room ID
                // or door name from the push is empty.
                return makeCall(this, doorCallInfo.getDoorSipNo(), doorCallInfo.getAppRoomId(), doorCallInfo.getDoorId(), doorCallInfo.getJalnelixName());
            }
        } else {
            HuHuToCallInfo huhuCall = JalneLixPhoneCallInfo.getInstance().getHuHuToCallInfo();
            if (huhuCall != null) {
                AppLog.info(TAG, "------------answerCall()------getHuHuToCallInfo----------");
                // Example: appSipNO "1002", roomID "7" and callType 1 dial "*1002" with header
                // X-room-no: 7 and video on; any other callType dials audio only.
                CallParams callParams = new CallParams.CallParamsBuilder("*" + huhuCall.getAppSipNO()).addHeader("X-room-no", huhuCall.getRoomID()).setVideoEnabled(huhuCall.getCallType() == 1).build();
                sendHangUpMessage(huhuCall.getRoomID(), sipInfo.sip_no, huhuCall.getTransactionID());
                return placeCall(callParams);
            }
        }
        // Reached only when the pushed info for the chosen branch is missing; it still publishes
        // hang-up messages for whatever info exists so other devices stop ringing.
        HuHuToCallInfo huhuCall2 = JalneLixPhoneCallInfo.getInstance().getHuHuToCallInfo();
        if (huhuCall2 != null) {
            sendHangUpMessage(huhuCall2.getRoomID(), huhuCall2.getAppSipNO(), huhuCall2.getTransactionID());
        }
        DoorCallInfo doorCallInfo2 = JalneLixPhoneCallInfo.getInstance().getDoorCallInfo();
        if (doorCallInfo2 != null) {
            sendHangUpMessage(doorCallInfo2.getAppRoomId(), sipInfo.sip_no, doorCallInfo2.getTransactionID());
        }
        AppLog.info(TAG, "answerCall--End---");
        return false;
    }

    @Override
    public void connectionLost(Throwable cause) {
        AppLog.info(TAG, "push is lost ");
    }

    @Override
    public void deliverComplete(IMqttDeliveryToken token) {
        AppLog.info(TAG, "推送回调函数deliveryComplete方法执行 --->>>>>IMqttDeliveryToken =" + token.toString());
    }

    /**
     * Drops the render callbacks and frees the local renderer; initCamera must run again before
     * startVideoChannel, which reads the renderer.
     */
    public void destroySurface() {
        this.renderCallbacks = null;
        if (this.localRenderer != null) {
            this.localRenderer.dispose();
            this.localRenderer = null;
        }
    }

    /**
     * Returns an empty statistics object instead of null outside a live call, so callers can read
     * it unconditionally.
     */
    public CallStatistics getAudioCallStatistics() {
        if (InCalling()) {
            Call call = JalneLixPhoneCallInfo.getInstance().getCall();
            return call.GetMediaStream().GetAudioStream().GetCallStatistics();
        }
        return new CallStatistics();
    }
    /**
     * Once set by refreshVideo, the size probing stops; it is never reset in the code shown, so
     * later calls keep the chosen size.
     */
    boolean videoSizeChosen = false;
    /**
     * Steps through the size modes QCIF, QVGA, CIF, VGA, HD and back to QCIF; a null config or any
     * other mode yields QVGA. Only the size mode is set, so every other field takes the builder's
     * defaults.
     */
    protected VideoStreamConfig nextVideoConfig(VideoStreamConfig videoConfig) {
        VideoSizeMode mode = videoConfig != null ? videoConfig.sizeMode : null;
        VideoSizeMode nextMode;
        if (mode != null) {
            nextMode = videoConfig.sizeMode == VideoSizeMode.QCIF ? VideoSizeMode.QVGA :
                    videoConfig.sizeMode == VideoSizeMode.QVGA ? VideoSizeMode.CIF :
                            videoConfig.sizeMode == VideoSizeMode.CIF ? VideoSizeMode.VGA :
                                    videoConfig.sizeMode == VideoSizeMode.VGA ? VideoSizeMode.HD :
                                            videoConfig.sizeMode == VideoSizeMode.HD ? VideoSizeMode.QCIF :
                                                    VideoSizeMode.QVGA;
        } else {
            nextMode = VideoSizeMode.QVGA;
        }

        VideoStreamConfig newVideoConfig = new VideoStreamConfig.VideoStreamConfigBuilder()
                .setSizeMode(nextMode)
                .build();
        return newVideoConfig;
    }
    /**
     * An empty stored value falls back to QVGA; otherwise the stored string is mapped back with
     * VideoSizeMode.fromInt.
     */
    private VideoSizeMode currentVideoSizeMode() {
        String sizeMode = videoSettings.getString("VideoSizeMode", "");
        if (TextUtils.isEmpty(sizeMode)) {
            return VideoSizeMode.QVGA;
        } else {
            return VideoSizeMode.fromInt(sizeMode);
        }
    }
    /**
     * Written by the rate and frame-size observer callbacks and read by refreshVideo; one shared
     * instance for the service's lifetime.
     */
    private VideoFrameInfo videoFrameInfo = new VideoFrameInfo();

    public VideoFrameInfo getVideoFrameInfo() {
        return videoFrameInfo;
    }

    /**
     * Restores the main listener after process death from the class name saved by
     * setCallStateMainListener; it needs onCreate to have set preferences.
     */
    public JalneLixPhoneContract.CallStateListener getCallStateMainListener() {
        if (this.callStateMainListener != null) {
            return this.callStateMainListener;
        }
        String main_listener_class_name = preferences.getString("call_state_main_listener", null);
        if (main_listener_class_name == null) {
            return null;
        }
        try {
            // Reflection needs a public no-argument constructor; on any failure this returns null
            // and the next call tries again.
            this.callStateMainListener = (JalneLixPhoneContract.CallStateListener) Class.forName(main_listener_class_name).newInstance();
            return this.callStateMainListener;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取画面旋转角度
     *
     * @param camera_id
     */
    public int getCameraOrientation(int camera_id) {
        // Asks the engine's video engine for the camera's mounting orientation; it needs the
        // engine to exist.
        return sipEngine.GetMediaEngine().GetVideoEngine().GetCameraOrientation(camera_id);
    }

    /**
     * Builds a relative path, not a full URL, for the caller snapshot of the pending door call;
     * returns null without door call info.
     */
    public String getIncomeAvatarUrl() {
        String avatar_url = null;
        DoorCallInfo info = JalneLixPhoneCallInfo.getInstance().getDoorCallInfo();
        //获取头像地址
        if (info != null) {
            DoorCallInfo doorCallInfo = JalneLixPhoneCallInfo.getInstance().getDoorCallInfo();
            String guidPath = "/" + doorCallInfo.getJalnelixGuid();

            // expiredAt must be a numeric string; anything else throws NumberFormatException. The
            // path takes the form caller/<doorGuid>/<yyyy/MM/dd>/<transactionID>.jpg.
            long expiredAt = Long.parseLong(doorCallInfo.getExpiredAt());
            String datePath = "/" + Utils.formatTime(expiredAt, "yyyy/MM/dd");

            String txIdPath = "/" + doorCallInfo.getTransactionID() + ".jpg";

            avatar_url = "caller" + guidPath + datePath + txIdPath;
        }
        return avatar_url;
    }

    /**
     * Same lazy restore as the call-state listener, but it reads the "sip_register_main_listener"
     * key.
     */
    public JalneLixPhoneContract.RetryRegistrationListener getRegisterMainListener() {
        if (registerMainListener != null) {
            return registerMainListener;
        }
        String main_listener_class_name = preferences.getString("sip_register_main_listener", null);
        if (main_listener_class_name == null) {
            return null;
        }
        try {
            registerMainListener = (JalneLixPhoneContract.RetryRegistrationListener) Class.forName(main_listener_class_name).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return registerMainListener;
    }

    public RegisterState getRegisterState() {
        return this.registerState;
    }

    /**
     * Only a live call that supports video returns engine statistics; otherwise an empty object.
     */
    public CallStatistics getVideoCallStatistics() {
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        if (InCalling() && call.GetSupportVideo()) {
            return call.GetMediaStream().GetVideoStream().GetCallStatistics();
        }
        return new CallStatistics();
    }

    /**
     * Hangs up everything the engine knows, not only the tracked call, then clears call info and
     * the audio manager.
     */
    public void hangUp() {
        AppLog.info(TAG, "hangup");
        // Before a call is live, a caller who started an app-to-app push call publishes hangUpCall
        // so the callee stops ringing.
        if (!InCalling()) {
            HuHuToCallInfo info = JalneLixPhoneCallInfo.getInstance().getHuHuToCallInfo();

            if (info != null && info.isCallingParty()) {
                sendHangUpMessage(info.getRoomID(), info.getAppSipNO(), info.getTransactionID());
            }
        }

        // Without an engine there are no SIP calls to end, so only the pushed call info is
        // cleared.
        SipEngine sipEngine2 = sipEngine;
        if (sipEngine2 == null) {
            JalneLixPhoneCallInfo.getInstance().reset();
            return;
        }
        Call[] mCalls = sipEngine.GetCallManager().GetCalls();
        if (mCalls != null) {
            for (Call call : mCalls) {
                CallState state = call.GetCallState();
                Direction direction = call.GetDirection();
                // Calls already in one of the five terminal states are skipped.
                boolean ret = state == CallState.Unknown || state == CallState.Rejected || state == CallState.Cancel || state == CallState.Failed || state == CallState.Hangup;
                if (!ret) {
                    // Unlike InCalling, EarlyMedia is not counted here, so an unanswered incoming
                    // call in EarlyMedia is still rejected with 603.
                    boolean answered = state == CallState.Answered || state == CallState.Updated || state == CallState.Resuming || state == CallState.Paused || state == CallState.Pausing || state == CallState.Updating || state == CallState.Resumed;
                    // 未接通的来电直接拒接，其余挂断
                    if (!answered && Direction.Outgoing.IntgerValue() != direction.IntgerValue()) {
                        call.Reject(603, "decline");
                    } else {
                        call.Hangup();
                    }
                }
            }
        }
        // Reset happens after the engine calls are ended, whether or not the engine returned any
        // calls.
        JalneLixPhoneCallInfo.getInstance().reset();
        closeAudioManager();
    }

    /**
     * 初始化摄像头
     *
     * @param activity
     * @param glSurface
     * @param surfaceViewRenderer
     */
    public void initCamera(final Activity activity, GLSurfaceView glSurface, SurfaceView surfaceViewRenderer) {
        // Camera choice, scaling and video settings are set up here first, because
        // startVideoChannel and currentVideoSizeMode read them.
        this.useFrontCamera = UIUtils.checkCameraAndChoiceBetter();
        this.scalingType = VideoRendererGui.ScalingType.SCALE_ASPECT_FILL;
        videoSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // Binds the renderer to the GL surface; the Runnable only logs when the renderer is ready.
        VideoRendererGui.setView(glSurface, new Runnable() {
            @Override
            public void run() {
                AppLog.info(TAG, "VideoRendererGui loading...");
            }
        });
        // The remote picture fills the whole view (0, 0, 100, 100, in percent of the view) with
        // aspect-fill scaling, not mirrored.
        this.renderCallbacks = VideoRendererGui.create(0, 0, 100, 100, this.scalingType, false);
        // Any earlier renderer is disposed before a new one is created, so repeated initCamera
        // calls hold one native renderer.
        if (this.localRenderer != null) {
            this.localRenderer.dispose();
            this.localRenderer = null;
        }
        this.localRenderer = new VideoRenderer(this.renderCallbacks);
        // The local camera preview goes to the SurfaceView while remote video goes through the GL
        // renderer.
        VideoCaptureAndroid.setLocalPreview(surfaceViewRenderer);

        /**
         * 加载视频参数
         */
        VideoSizeMode sizeMode = currentVideoSizeMode();
        // The stored size mode, or QVGA, becomes the starting point that refreshVideo later steps
        // from.
        videoStreamConfig = new VideoStreamConfig.VideoStreamConfigBuilder().setSizeMode(sizeMode).build();
        AppLog.debug(TAG, "init video size : " + videoStreamConfig);
        // Video is started right away only when the service is running and the direction field is
        // Incoming; startVideoChannel itself only acts on a live call.
        if (sInstance != null && direction.IntgerValue() == Direction.Incoming.IntgerValue()) {
            startVideoChannel(activity);
        }
    }

    /**
     * 通话状态
     *
     * @return
     */
    public boolean isCallFinish() {
        // True when no call is tracked, so "finished" also covers the idle state.
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        return call == null || call.GetCallState() == CallState.Failed || call.GetCallState() == CallState.Unknown || call.GetCallState() == CallState.Hangup || call.GetCallState() == CallState.Cancel || call.GetCallState() == CallState.Rejected;
    }

    /**
     * True when the profile manager knows the account, which does not mean it is currently
     * registered; use ProfileIsRegistered for that.
     */
    public boolean isRegisterSipProfile(String sipAccount) {
        SipProfileManager sipProfileManager = sipEngine.GetSipProfileManager();
        if (sipProfileManager == null) {
            return false;
        }
        SipProfile sipProfile = sipProfileManager.selectSipProfile(sipAccount);
        if (sipProfile != null) {
            return true;
        }
        return false;
    }

    /**
     * 初始化sipEngine参数
     *
     * @param sipConfig
     */
    public void loadConfig(SipConfig sipConfig) {
        // Copies the SIP, STUN/TURN, RTP range, codec and timeout settings into the engine's
        // default config; Save() makes them take effect.
        Config _config = sipEngine.GetDefaultConfig();
        _config.user_agent = sipConfig.userAgent;
        _config.log_on = sipConfig.logOn;
        _config.log_level = sipConfig.logLevel;
        _config.stun_server = sipConfig.stunServer;
        _config.stun_server_port = sipConfig.stunServerPort;
        _config.turn_server = sipConfig.turnServer;
        _config.turn_server_port = sipConfig.turnServerPort;
        _config.turn_username = sipConfig.turnUsername;
        _config.turn_password = sipConfig.turnPassword;
        _config.rtp_port_start = sipConfig.rtpPortStart;
        _config.rtp_port_end = sipConfig.rtpPortEnd;

        _config.audio_codecs = sipConfig.audioCodecs;
        _config.video_codecs = sipConfig.videoCodecs;
        _config.rtp_packet_timeout_ms = sipConfig.rtpPacketTimeoutMs;

        _config.Save();
        RTCVoiceEngine voiceEngine = sipEngine.GetMediaEngine().GetVoiceEngine();
        // Echo cancellation is on when either AEC flag is set; aecMobile also picks the mode
        // argument 3 instead of 4. AGC and noise suppression follow their own flags with fixed
        // mode arguments.
        voiceEngine.SetAECMode((sipConfig.aecEnabled || sipConfig.aecMobile) ? 1 : 0, sipConfig.aecMobile ? 3 : 4);
        voiceEngine.SetAGCMode(sipConfig.agcEnabled ? 1 : 0, 3);
        voiceEngine.SetNSMode(sipConfig.nsEnabled ? 1 : 0, 5);

        AppLog.warn(TAG, _config.toString());
    }

    /**
     * sipAccount, appRoomId and jalnelixName must be non-empty, while doorId may be empty. Door
     * calls are audio only and marked secure.
     */
    public boolean makeCall(Context context, String sipAccount, String appRoomId, String doorId, String jalnelixName) {
        // Fails when the service is not created; it does not check registration, which placeCall
        // does.
        if (!isReady()) {
            Log.e("JalnelixSipEngine", "The sip engine is not initialized!");
            return false;
        }
        // An empty doorId still passes; context is only checked for null and not used further.
        if (context != null && !TextUtils.isEmpty(sipAccount) && !TextUtils.isEmpty(appRoomId) && !TextUtils.isEmpty(jalnelixName)) {
            // The room is sent as the X-room-id header and also kept on the params for the call
            // record.
            CallParams callParams = new CallParams.CallParamsBuilder(sipAccount).addHeader("X-room-id", appRoomId).build();
            callParams.setSecure(true);
            callParams.setVideoEnabled(false);
            callParams.setJalnelixName(jalnelixName);
            callParams.setDirection("outgoing");
            callParams.setTerminalType(TerminalType.ANDROID_TERMINAL);
            callParams.setDeviceType(TerminalType.ACCESS_CONTROL);
            callParams.setRoomId(appRoomId);
            callParams.setDoorId(doorId);
            callParams.setTitle("呼叫门禁机");
            return placeCall(callParams);
        }
        Log.e("JalnelixSipEngine", "There is a parameter is empty");
        FileLog.log(TAG, "There is a parameter is empty");
        return false;
    }

    /**
     * Null or empty accounts and unknown profiles are ignored; on success the profile is dropped,
     * so placeCall refuses until registerSipAccount runs again.
     */
    public void makeDeRegister(String sipAccount) {
        if (sipAccount != null && !"".equals(sipAccount)) {
            SipProfile profile = sipEngine.GetSipProfileManager().selectSipProfile(sipAccount);
            if (profile != null) {
                this.registerState = RegisterState.none;
                sipEngine.GetRegistrationManager().MakeDeRegister(profile);
                this.sipProfile = null;
            }
        }
    }

    @Override
    public void messageArrived(String topic, final MqttMessage message) {
        AppLog.info(TAG, "receiver mqtt message");
        // Paho delivers on its own thread; the work is posted to the main-looper Handler so call
        // info and listeners are only touched on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The payload is decoded with the platform default charset.
                String msg = new String(message.getPayload());
                AppLog.debug(TAG, "messageArrived：mqtt->message = " + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String cmd = Utils.getJsonString(jsonObject, "cmd");
                    AppLog.info(TAG, String.format("mqtt message cmd [%s]", cmd));
                    // Business pushes handled by handlePush are finished there; only makeCall and
                    // hangUpCall go on, and every other cmd is ignored.
                    if (!JalneLixPhoneService.this.handlePush(msg, cmd)) {
                        if ("makeCall".equals(cmd) || "hangUpCall".equals(cmd)) {
                            CallState callState;
                            if ("makeCall".equals(cmd)) {
                                // Pushes are ignored while a SIP call is live, so a new ring
                                // cannot replace the active call.
                                if (JalneLixPhoneService.this.InCalling()) {
                                    AppLog.info(TAG, "messageArrived = 当前正在通话当中");
                                    return;
                                }
                                String transactionID = Utils.getJsonString(jsonObject, "transactionID");
                                DoorCallInfo doorCallInfo = JalneLixPhoneCallInfo.getInstance().getDoorCallInfo();
                                // While one door call is pending, pushes for another transaction
                                // are ignored; a repeat of the same transaction refreshes the info
                                // and restarts the timeout.
                                if (doorCallInfo != null && !TextUtils.equals(doorCallInfo.getTransactionID(), transactionID)) {
                                    AppLog.info(TAG, "messageArrived = 当前用户是来电状态，忽略消息 ：" + transactionID);
                                    return;
                                }
                                // A makeCall push without "data" does nothing.
                                JSONObject jsonData = Utils.getJsonObject(jsonObject, "data");
                                if (jsonData != null) {
                                    int incomingType = Utils.getJsonInt(jsonData, "incomingType");
                                    JSONArray mArray = Utils.getJsonArray(jsonData, "disturbSip");
                                    // If this device's SIP number is in disturbSip, the push is
                                    // dropped without ringing.
                                    if (JalneLixPhoneService.this.isDisturbed(mArray)) {
                                        return;
                                    }
                                    // incomingType 1 is a door call; every other value is handled
                                    // as an app-to-app call.
                                    if (incomingType == 1) {
                                        callState = CallState.PushInconnimg;
                                        DoorCallInfo doorCallInfo2 = new DoorCallInfo();
                                        doorCallInfo2.setAppRoomId(Utils.getJsonString(jsonData, "appRoomID"));
                                        doorCallInfo2.setJalnelixGuid(Utils.getJsonString(jsonData, "doorGuid"));
                                        doorCallInfo2.setJalnelixName(Utils.getJsonString(jsonData, "doorName"));
                                        doorCallInfo2.setDoorId(Utils.getJsonString(jsonData, "doorID"));
                                        doorCallInfo2.setDoorSipNo(Utils.getJsonString(jsonData, "doorSipNO"));
                                        doorCallInfo2.setTransactionID(Utils.getJsonString(jsonObject, "transactionID"));
                                        doorCallInfo2.setExpiredAt(Utils.getJsonString(jsonObject, "expiredAt"));
                                        doorCallInfo2.setTitle(Utils.getJsonString(jsonObject, "title"));
                                        doorCallInfo2.setContent(Utils.getJsonString(jsonObject, "content"));
                                        doorCallInfo2.setIncomingType(incomingType);
                                        JalneLixPhoneCallInfo.getInstance().setDoorCallInfo(doorCallInfo2);
                                    } else {
                                        String appSipNo = Utils.getJsonString(jsonData, "appSipNO");
                                        HuHuToCallInfo huhuInfo = new HuHuToCallInfo();
                                        huhuInfo.setTransactionID(Utils.getJsonString(jsonObject, "transactionID"));
                                        huhuInfo.setAppSipNO(appSipNo);
                                        huhuInfo.setCallType(Utils.getJsonInt(jsonData, "callType"));
                                        huhuInfo.setFromUserID(Utils.getJsonString(jsonData, "fromUserID"));
                                        huhuInfo.setIncomingType(incomingType);
                                        huhuInfo.setRemoteRoomID(Utils.getJsonString(jsonData, "remoteRoomID"));
                                        huhuInfo.setRoomID(Utils.getJsonString(jsonData, "roomID"));
                                        huhuInfo.setRoomNO(Utils.getJsonString(jsonData, "roomNO"));
                                        huhuInfo.setRoomName(Utils.getJsonString(jsonData, "roomName"));
                                        huhuInfo.setTitle(Utils.getJsonString(jsonObject, "title"));
                                        // When appSipNO is this device's own number, the push
                                        // echoes a call this device started, so it becomes
                                        // PushNewCall with calling-party set; otherwise it rings
                                        // as PushInconnimg.
                                        if (JalneLixPhoneService.this.sipInfo != null && appSipNo.equals(JalneLixPhoneService.this.sipInfo.sip_no)) {
                                            callState = CallState.PushNewCall;
                                            huhuInfo.setCallingParty(true);
                                        } else {
                                            huhuInfo.setCallingParty(false);
                                            callState = CallState.PushInconnimg;
                                        }
                                        JalneLixPhoneCallInfo.getInstance().setHuHuToCallInfo(huhuInfo);
                                    }
                                    // The incoming type stored here decides in answerCall whether
                                    // to dial the door or the peer app.
                                    JalneLixPhoneCallInfo.getInstance().setCallState(callState).setIncommingType(incomingType);
                                    JalneLixPhoneContract.CallStateListener mainCSListener = JalneLixPhoneService.this.getCallStateMainListener();
                                    if (mainCSListener != null) {
                                        mainCSListener.OnPushCallStateChange(JalneLixPhoneService.this, callState);
                                    }
                                    JalneLixPhoneService.this.handler.removeCallbacks(JalneLixPhoneService.this.hangUpRunnable);
                                    // Restarting the 40000 ms timeout on every accepted push means
                                    // hangUpRunnable clears the ring 40 seconds after the last one
                                    // unless a SIP call becomes live.
                                    JalneLixPhoneService.this.handler.postDelayed(JalneLixPhoneService.this.hangUpRunnable, 40000L);
                                    return;
                                }
                                return;
                            }
                            // hangUpCall is ignored during a live call; the SIP side ends that
                            // call.
                            if (JalneLixPhoneService.this.InCalling()) {
                                AppLog.info(TAG, "OnPushCallStateChange=当前正在通话中");
                                return;
                            }
                            String transactionID2 = Utils.getJsonString(jsonObject, "transactionID");
                            DoorCallInfo doorCallInfo3 = JalneLixPhoneCallInfo.getInstance().getDoorCallInfo();
                            // A hang-up only counts for the pending door call with the same
                            // non-empty transaction ID; hang-ups that echo this device's own SIP
                            // number in toSipNO are dropped.
                            if (doorCallInfo3 != null && !TextUtils.isEmpty(transactionID2) && TextUtils.equals(transactionID2, doorCallInfo3.getTransactionID())) {
                                String sipNO = Utils.getJsonString(Utils.getJsonObject(jsonObject, "data"), "toSipNO");
                                if (!TextUtils.isEmpty(sipNO) && sipNO.equals(SipInfoStore.getInstance().getSipInfo().sip_no)) {
                                    AppLog.info(TAG, "receiver self mqtt message");
                                    return;
                                }
                            } else if (doorCallInfo3 == null || !TextUtils.equals(transactionID2, doorCallInfo3.getTransactionID())) {
                                return;
                            }
                            AppLog.info(TAG, "push Hang Up");
                            callState = CallState.PushHangUp;
                            JalneLixPhoneContract.CallStateListener mainCSListener2 = JalneLixPhoneService.this.getCallStateMainListener();
                            if (mainCSListener2 != null) {
                                mainCSListener2.OnPushCallStateChange(JalneLixPhoneService.this, callState);
                            }
                            // The listener sees PushHangUp before the call info is cleared.
                            JalneLixPhoneCallInfo.getInstance().reset();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mutes only during a live call and returns false in every case.
     */
    public boolean muteMic(boolean mute) {
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        if (InCalling()) {
            call.GetMediaStream().GetAudioStream().MuteMic(mute);
        }
        return false;
    }

    /**
     * Tells the main listener the state CallState.fromInt(15) gives and clears call info;
     * force_hang_up is not read.
     */
    public void noCallHangUp(boolean force_hang_up) {
        CallState call_state = CallState.fromInt(15);
        JalneLixPhoneContract.CallStateListener mainCSListener = getCallStateMainListener();
        if (mainCSListener != null) {
            mainCSListener.OnPushCallStateChange(this, call_state);
        }
        JalneLixPhoneCallInfo.getInstance().reset();
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Message 0 from the scheduler task runs the SIP event loop on the main thread; other
        // message codes are ignored.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    JalneLixPhoneService.this.runEventLoop();
                }
            }
        };
        // getCallStateMainListener and getRegisterMainListener read this preferences file.
        preferences = getSharedPreferences("jalnelix_phone_manager_config", Context.MODE_PRIVATE);
        // The SIP account is read once here; onStartCommand uses this copy, so a missing account
        // at creation means the engine is never started by it.
        sipInfo = SipInfoStore.getInstance().getSipInfo();
        // The service is passed both as a constructor argument and through addListener; onDestroy
        // removes the listener before closing.
        mqttClient = PushMqttClient.create(this, this);
        mqttClient.addListener(this);

        // Shares the client with the subscription manager so topic changes from auth_expires
        // pushes reach the broker.
        PushSubscriptions.getInstance().setMqttClient(mqttClient);

        if (mqttClient != null) {
            mqttClient.connect();
        }

        // Set after the push client starts and before the network receiver, so instance() works
        // from here on.
        sInstance = this;
        // 低版本系统下以前台服务运行
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On systems older than Android 4.3, an empty Notification can be used to keep the
            // service in the foreground.
            startForeground(-1213, new Notification());
        }
        // Watches connectivity changes to update SIP reachability and reconnect MQTT; unregistered
        // in onDestroy.
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        JalnelixCore.setContext(getApplicationContext());
        JalnelixCore.startCore(getApplicationContext());
        AppLog.info(TAG, "onCreate->start");
    }

    @Override
    public void onDestroy() {
        AppLog.info(TAG, "start onDestroy");
        // Teardown runs roughly in reverse order of setup: push client, receiver, audio, timer,
        // handler work, then the engine.
        PushSubscriptions.getInstance().setMqttClient(null);
        if (mqttClient != null) {
            mqttClient.removeListener(this);
            mqttClient.close();
        }
        registerState = RegisterState.none;
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        closeAudioManager();

        // Cancelling the Timer stops further event-loop posts; the handler's pending message 0 and
        // timeout are removed next.
        if (scheduler != null) {
            scheduler.cancel();
        }

        if (handler != null) {
            handler.removeMessages(0);
            handler.removeCallbacks(hangUpRunnable);
        }
        // Observers are removed before Terminate, so no callback reaches this object after the
        // engine is gone.
        if (sipEngine != null) {
            sipEngine.GetCallManager().DeRegisterCallStateObserver();
            sipEngine.GetRegistrationManager().DeRegisterRegistrationObserver();
            sipEngine.Terminate();
        }

        // Clearing the statics last makes isReady() false and turns runEventLoop into a no-op for
        // anything still queued.
        sipEngine = null;
        sInstance = null;
        sipProfile = null;
        super.onDestroy();
        AppLog.info(TAG, "-----Service----onDestroy---------end");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a stored SIP account the service runs with MQTT only and no SIP engine.
        if (sipInfo == null) {
            AppLog.info(TAG, "onStartCommand->start-----sipInfo is null");
            return super.onStartCommand(intent, flags, startId);
        }

        // Every start command builds the engine from default SipConfig values and the account read
        // in onCreate.
        SipConfig config = new SipConfig.SipConfigBuilder().build();
        startSipEngine(config, this.sipInfo);
        AppLog.info(TAG, "onStartCommand->start");

        return super.onStartCommand(intent, flags, startId);
    }

    public void publish(String topic, MqttMessage message) {
        if (mqttClient != null) {
            if (topic != null && message != null)
                mqttClient.publish(topic, message);
        }
    }

    /**
     * Probes video sizes: while no remote video arrives each call steps to the next size and
     * restarts the channel; once rx_bitrate is non-zero the size is locked and saved.
     */
    public void refreshVideo(Activity activity) {
        if (isReady()) {
            VideoFrameInfo info = getVideoFrameInfo();
            // A non-zero receive bitrate means remote video is flowing, so the current size is
            // kept and saved when it differs from the stored one.
            if (info.rx_bitrate != 0) {
                videoSizeChosen = true;
                VideoSizeMode sizeMode = currentVideoSizeMode();
                if (videoStreamConfig != null && videoStreamConfig.sizeMode != sizeMode) {
                    videoSettings.edit().putString("VideoSizeMode", videoStreamConfig.sizeMode.getValue()).apply();
                }
                return;
            }
            AppLog.debug("sipengine", "start refresh video");
            // After locking, a later call with zero bitrate restarts the channel at the kept size
            // instead of stepping.
            if (!videoSizeChosen) {
                videoStreamConfig = nextVideoConfig(videoStreamConfig);
            }
            AppLog.info(TAG, "refreshVideo: " + videoStreamConfig.sizeMode);
            startVideoChannel(activity);
        }
    }

    /**
     * Needs non-empty username, password and domain; otherwise nothing is sent to the engine.
     */
    public void registerSipAccount(SipAccountConfig accountConfig) {
        AppLog.info(TAG, "registerSipAccount()");
        this.registerState = RegisterState.registering;
        if (!TextUtils.isEmpty(accountConfig.username) && !TextUtils.isEmpty(accountConfig.password) && !TextUtils.isEmpty(accountConfig.domain)) {
            // When the held profile differs in any identity or transport field, it is deregistered
            // if registered and dropped, so the account is not registered twice with old settings.
            if (this.sipProfile != null && (!this.sipProfile.username.equals(accountConfig.username) || !this.sipProfile.password.equals(accountConfig.password) || !this.sipProfile.proxy.equals(accountConfig.proxy) || !this.sipProfile.domain.equals(accountConfig.domain) || !this.sipProfile.auth_name.equals(accountConfig.username) || this.sipProfile.trans_type != accountConfig.transType || this.sipProfile.register_expire != accountConfig.registerExpire || this.sipProfile.webrtc_mode != accountConfig.webrtcMode)) {
                if (sipEngine.GetRegistrationManager().ProfileIsRegistered(this.sipProfile)) {
                    sipEngine.GetRegistrationManager().MakeDeRegister(this.sipProfile);
                }
                this.sipProfile = null;
            }
            // Reuses an engine profile for the same username when one exists, else creates one,
            // then overwrites all fields from the config.
            this.sipProfile = sipEngine.GetSipProfileManager().selectSipProfile(accountConfig.username);
            if (this.sipProfile == null) {
                this.sipProfile = sipEngine.GetSipProfileManager().createSipProfile(accountConfig.username);
            }
            this.sipProfile.username = accountConfig.username;
            this.sipProfile.auth_name = accountConfig.username;
            this.sipProfile.displayname = accountConfig.displayName;
            this.sipProfile.password = accountConfig.password;
            this.sipProfile.domain = accountConfig.domain;
            this.sipProfile.proxy = accountConfig.proxy;
            this.sipProfile.send_register = accountConfig.sendRegister;
            this.sipProfile.webrtc_mode = accountConfig.webrtcMode;
            this.sipProfile.rtcp_fb = accountConfig.rtcpFb;
            this.sipProfile.register_expire = accountConfig.registerExpire;
            this.sipProfile.trans_type = accountConfig.transType;
            // The profile is saved before MakeRegister so the engine registers with the new
            // values; the outcome arrives through the registration callbacks.
            this.sipProfile.Save();
            sipEngine.GetRegistrationManager().MakeRegister(this.sipProfile);
            AppLog.debug(TAG, "成功=" + this.sipProfile.toString());
        }
    }

    /**
     * Refuses the tracked call with SIP 486 Busy Here and clears call info; without a tracked call
     * it does nothing.
     */
    public void rejectAnswer() {
        JalneLixPhoneCallInfo info = JalneLixPhoneCallInfo.getInstance();
        Call call = info.getCall();
        if (call == null) {
            return;
        }
        int status_code = 486;
        String reason_phrase = "Busy Here";
        call.Reject(status_code, reason_phrase);
        info.reset();
        closeAudioManager();
    }

    public void removeRegistrationListener(JalneLixPhoneContract.RegistrationListener l) {
        this.registrationListeners.remove(l);
    }

    /**
     * Sends the tones in any live state, EarlyMedia included.
     */
    public boolean sendDtmf(String number, DtmfMethod dtmf_method) {
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        if (InCalling()) {
            call.SendDtmf(dtmf_method, number, false);
            return true;
        }
        return false;
    }

    /**
     * Narrower than sendDtmf: only Answered or Updated calls get the tones.
     */
    public boolean sendDtmfUpdated(String number, DtmfMethod dtmf_method) {
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        if (call != null) {
            CallState state = call.GetCallState();
            if (state == CallState.Answered || state == CallState.Updated) {
                call.SendDtmf(dtmf_method, number, false);
                return true;
            }
        }
        return false;
    }

    @SuppressLint({"NewApi"})
    public void setCallStateMainListener(JalneLixPhoneContract.CallStateListener l) {
        // A null listener removes the saved class name, so after a restart
        // getCallStateMainListener returns null.
        if (l == null) {
            this.callStateListeners = null;
            this.preferences.edit().remove("call_state_main_listener").apply();
            return;
        }
        // Only the class name is persisted; on restart a fresh instance is made by reflection, so
        // state held in the listener object is lost.
        this.callStateMainListener = l;
        String listener_class_name = this.callStateMainListener.getClass().getName();
        if (this.preferences == null) {
            return;
        }
        this.preferences.edit().putString("call_state_main_listener", listener_class_name).apply();
    }

    public boolean setCameraOutputRotation(int offset) {
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        if (InCalling()) {
            call.GetMediaStream().GetVideoStream().ChangeCaptureRotation(offset);
            return true;
        }
        return false;
    }

    /**
     * Always returns true and also stores the choice as RTCAudioManager.defaultAudioDevice, even
     * when no audio manager is open.
     */
    public boolean setLoudspeakerStatus(boolean enable) {
        RTCAudioManager.AudioDevice status = enable ? RTCAudioManager.AudioDevice.SPEAKER_PHONE : RTCAudioManager.AudioDevice.EARPIECE;
        if (this.rtcAudioManager != null) {
            this.rtcAudioManager.setAudioDevice(status);
        }
        RTCAudioManager.defaultAudioDevice = status;
        return true;
    }

    /**
     * No-op before the engine exists; startSipEngine calls it right after Initialize with the
     * current network state.
     */
    public void setNetworkReachable(boolean available) {
        if (sipEngine != null) {
            sipEngine.GetRegistrationManager().SetNetworkReachable(available);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void setRegisterMainListener(JalneLixPhoneContract.RetryRegistrationListener l) {
        // A null listener removes the saved "sip_register_main_listener" class name from
        // preferences.
        if (l == null) {
            this.callStateListeners = null;
            this.preferences.edit().remove("sip_register_main_listener").apply();
            return;
        }
        this.registerMainListener = l;
        String listener_class_name = l.getClass().getName();
        this.preferences.edit().putString("sip_register_main_listener", listener_class_name).apply();
    }

    public void setRegisterState(RegisterState state) {
        this.registerState = state;
    }

    public void setSpeakerStatus(boolean on) {
        if (!isReady()) {
            return;
        }
        // Needs the service to be running and the engine to exist; isReady() does not check the
        // engine.
        RTCVoiceEngine voiceEngine = sipEngine.GetMediaEngine().GetVoiceEngine();
        voiceEngine.SetLoudspeakerStatus(on);
    }

    /**
     * A null config falls back to the stored size mode; without a tracked call nothing is set up
     * and false is returned.
     */
    public boolean setupVideoStream(int camera_index, int frame_rotation, long capturer, long player, VideoStreamConfig config) {
        if (config == null) {
            VideoSizeMode sizeMode = currentVideoSizeMode();
            config = new VideoStreamConfig.VideoStreamConfigBuilder().setSizeMode(sizeMode).build();
        }
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        if (call == null) {
            return false;
        }
        // Capture size and the frame rate fields come from the config; the eighth argument is
        // filled from config.bitrate.
        int visright = config.captureWidth;
        int visbottom = config.captureHeight;
        int min_fps = config.frameRate;
        int max_fps = config.bitrate;
        call.GetMediaStream().GetVideoStream().SetupVideoStream(camera_index, capturer, player, frame_rotation, visright, visbottom, min_fps, max_fps);
        return true;
    }

    /**
     * 推送来电超时后，未在通话中则通知挂断并重置通话信息
     */
    Runnable hangUpRunnable = new Runnable() {
        // Armed for 40 seconds by a makeCall push; a live SIP call at that moment keeps the call
        // info.
        public void run() {
            if (InCalling()) {
                return;
            }
            CallState call_state = CallState.PushHangUp;
            JalneLixPhoneContract.CallStateListener mainCSListener = getCallStateMainListener();
            if (!InCalling()) {
                HuHuToCallInfo info = JalneLixPhoneCallInfo.getInstance().getHuHuToCallInfo();
                // A caller who started an app-to-app call tells the callee by MQTT to stop ringing
                // before local state is cleared.
                if (info != null && info.isCallingParty()) {
                    sendHangUpMessage(info.getRoomID(), info.getAppSipNO(), info.getTransactionID());
                }
            }
            if (mainCSListener != null) {
                mainCSListener.OnPushCallStateChange(JalneLixPhoneService.this, call_state);
            }
            JalneLixPhoneCallInfo.getInstance().reset();
        }
    };

    /**
     * Rebuilds the video stream with the current camera, rotation, renderer and config, then
     * restarts media direction; it needs initCamera to have created localRenderer.
     */
    public void startVideoChannel(final Activity activity) {
        if (sInstance != null) {
            int binitVideo;
            boolean useFrontCamera = this.useFrontCamera;
            // The front camera is index 1 and the back camera index 0.
            if (useFrontCamera) {
                binitVideo = 1;
            } else {
                binitVideo = 0;
            }
            // The camera's mounting angle combined with the display rotation gives the frame
            // rotation; see getCameraOrientation(Activity, int).
            int frontCameraRotation = getCameraOrientation(useFrontCamera ? 1 : 0);
            int frontRotation = getCameraOrientation(activity, frontCameraRotation);
            setupVideoStream(binitVideo, frontRotation, 0, this.localRenderer.nativeVideoRenderer, this.videoStreamConfig);
            // Setting Inactive and then SendRecv restarts the channel so the new stream settings
            // take effect; both steps only act during a live call.
            stopVideoChannel();
            startVideoChannel();
            setCameraOutputRotation(getCameraOrientation(activity, frontCameraRotation));
        }
    }

    public boolean stopVideoChannel() {
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        if (InCalling()) {
            call.GetMediaStream().GetVideoStream().SetMediaDirection(MediaDirection.Inactive);
            return true;
        }
        return false;
    }

    /**
     * Asks the client for the QoS of each topic and subscribes them together; false without a
     * client.
     */
    public boolean suscribe(String[] topics) {
        if (mqttClient != null) {
            int[] qos = mqttClient.getQosLevels(topics);
            return mqttClient.subscribe(topics, qos);
        }

        return false;
    }

    /**
     * Flips the camera flag first, so the rotation is computed for the newly chosen camera; the
     * SurfaceView is passed as the capturer.
     */
    public void swapCamera(Activity activity, SurfaceView surfaceViewRenderer) {
        useFrontCamera = !useFrontCamera;

        AppLog.info(TAG, "swapCamera: camera index " + useFrontCamera);
        int frontCameraRotation = getCameraOrientation(useFrontCamera ? 1 : 0);
        int frontRotation = getCameraOrientation(activity, frontCameraRotation);
        swapCamera(useFrontCamera ? 1 : 0, frontRotation, surfaceViewRenderer);
        setCameraOutputRotation(getCameraOrientation(activity, frontCameraRotation));
    }

    /**
     * Restarts the engine: tears down the current one, then builds a new one from default config
     * and the account read fresh from SipInfoStore.
     */
    public void terminateSipEngine() {
        if (sipEngine != null) {
            sipEngine.GetCallManager().DeRegisterCallStateObserver();
            sipEngine.GetRegistrationManager().DeRegisterRegistrationObserver();
            sipEngine.Terminate();
        }
        sipEngine = null;
        SipInfoData sipInfo = SipInfoStore.getInstance().getSipInfo();
        SipConfig config = new SipConfig.SipConfigBuilder().build();
        startSipEngine(config, sipInfo);
    }

    /**
     * Creates and initialises the audio manager once; closeAudioManager sets the field back to
     * null so the next call creates a new one.
     */
    private void initAudioManager() {
        if (this.rtcAudioManager != null) {
            return;
        }

        this.rtcAudioManager = RTCAudioManager.create(this, null);
        AppLog.info(TAG, "Initializing the audio manager...");
        this.rtcAudioManager.init();
    }

    /**
     * Combines camera orientation and display rotation: above 180 the angles add, otherwise the
     * display rotation is subtracted. Example: 270 with display 90 gives (270+90)%360 = 0; 90 with
     * display 270 gives (90-270+360)%360 = 180.
     */
    public int getCameraOrientation(Activity activity, int camera_orientation) {
        int degrees;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        if (camera_orientation > 180) {
            return (camera_orientation + degrees) % 360;
        }
        return ((camera_orientation - degrees) + 360) % 360;
    }

    /**
     * Changes the camera of the live call's video stream; outside a live call nothing happens and
     * false is returned.
     */
    public boolean swapCamera(int camera_index, int frame_rotation, Object capturer) {
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        if (InCalling()) {
            call.GetMediaStream().GetVideoStream().ChangeCamera(camera_index, frame_rotation, capturer);
            return true;
        }
        return false;
    }

    /**
     * Switches the tracked call's video to send and receive; false when no call is live.
     */
    public boolean startVideoChannel() {
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        if (InCalling()) {
            call.GetMediaStream().GetVideoStream().SetMediaDirection(MediaDirection.SendRecv);
            return true;
        }
        return false;
    }

    private VideoRenderer localRenderer = null;

    /**
     * Publishes {"cmd":"hangUpCall","transactionID":...,"data":{"toSipNO":...}} to
     * app/room_id/<appRoomId>; a null sipNo is sent as an empty string.
     */
    private void sendHangUpMessage(String appRoomId, String sipNo, String transactionID) {
        JSONObject json = new JSONObject();
        Utils.putJson(json, "cmd", "hangUpCall");
        Utils.putJson(json, "transactionID", transactionID);

        JSONObject data = new JSONObject();
        Utils.putJson(data, "toSipNO", sipNo == null ? "" : sipNo);

        try {
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (AppLog.debugEnabled) {
            AppLog.warn(TAG, "mqttHangUp()-------json=" + json.toString());
        }
        MqttMessage message = new MqttMessage(json.toString().getBytes());
        // QoS 0 is MQTT's at-most-once delivery, so a lost hang-up is not resent; the receivers'
        // 40 second timeout still clears the ring.
        message.setQos(0);
        if (mqttClient != null)
            mqttClient.publish("app/room_id/" + appRoomId, message);
    }

    /**
     * Creates and initialises the engine, then starts the event-loop timer, sets call volume,
     * loads the remaining config and broadcasts that registration can begin.
     */
    private void startSipEngine(SipConfig config, SipInfoData sipInfo) {
        AppLog.info(TAG, "start create sip engine");
        this.registerState = RegisterState.none;
        // Each call builds a new engine and stores it in the static field; terminateSipEngine
        // terminates the old one first.
        sipEngine = SipEngineFactory.instance().CreateSipEngine(this);

        sipEngine.AddDnsServer("114.114.114.114");
        sipEngine.AddDnsServer("8.8.8.8");

        Config _config = sipEngine.GetDefaultConfig();

        try {
            // All three local SIP ports are set to 0 in the config.
            _config.tcp_port = 0;
            _config.tls_port = 0;
            _config.udp_port = 0;
        } catch (NumberFormatException e) {
        }
        // Engine logging is on only when the config asks for it and app debug logging is enabled.
        _config.log_on = config.logOn && AppLog.debugEnabled;
        _config.use_turn_for_callee = true;
        _config.rtp_packet_timeout_ms = config.rtpPacketTimeoutMs;
        _config.log_level = config.logLevel;
        // The config is saved before Initialize; loadConfig later applies the remaining fields to
        // the same default config.
        _config.Save();
        sipEngine.Initialize();


        AppLog.info("*SipEngine*", "Start CoreEventProgress timer");
        setNetworkReachable(NetworkUtils.isNetworkAvailable(this));
        // The engine allows one concurrent call, matching OnCallStateChange, which tracks only one
        // call.
        sipEngine.GetCallManager().SetMaxConcurrentCall(1);
        sipEngine.GetCallManager().RegisterCallStateObserver(this);
        sipEngine.GetRegistrationManager().RegisterRegistrationObserver(this);

        // 每100ms驱动一次sip事件循环
        TimerTask task = new TimerTask() {
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        };
        // The task runs every 100 ms from the start and only posts message 0, so RunEventLoop
        // itself runs on the main looper, not on the Timer thread.
        this.scheduler.scheduleAtFixedRate(task, 0, 100);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        if (maxVolume <= 0) {
            AppLog.info(TAG, "Could not get max volume!");
        } else {
            // Example: with volumeBase 200 and maxVolume 5, (200*5)/255 = 3 in integer division,
            // then (3*255)/5 = 153. The voice-call stream is then set to its maximum.
            volumeBase = (((volumeBase * maxVolume) / 255) * 255) / maxVolume;
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
        }
        AppLog.info(TAG, "cfg=" + _config.toString());
        AppLog.debug(TAG, "sipInfo=" + sipInfo.toString());
        loadConfig(config);

        Intent intent = new Intent();
        // From Android 8.0 implicit broadcasts no longer reach manifest receivers, so the receiver
        // class is named explicitly; older versions use the action string.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {//8.0
            intent.setClass(this, SipRegisterReceiver.class);
        } else {
            intent.setAction("com.jalnelix.sip.register");
        }
        Utils.sendAppBroadcast(this, intent);
    }

    /**
     * Guarded because a queued message 0 can still run after the engine or service is gone.
     */
    void runEventLoop() {
        if (sipEngine != null && sInstance != null) {
            sipEngine.RunEventLoop();
        }
    }

    /**
     * Needs a registered profile and a running engine; returns whether the engine produced a call,
     * while later progress arrives through OnCallStateChange.
     */
    private boolean placeCall(CallParams params) {
        if (this.sipProfile == null || sipEngine == null) {
            AppLog.warn(TAG, "没有注册");
            FileLog.log(TAG, "not register");
            return false;
        }
        AppLog.info(TAG, "开始拨打电话");
        AppLog.warn(TAG, params.toString());
        String number = params.getTarget();
        HashMap<String, String> extra_headers = params.getHeaders();

        boolean secure = params.isSecure();
        boolean audio_enabled = params.isAudioEnabled();
        boolean video_enabled = params.isVideoEnabled();

        // The params are stored before dialing so the call info already holds them when the first
        // state event arrives.
        JalneLixPhoneCallInfo.getInstance().setCallParam(params);

        // Extension headers are placed on the call manager before MakeCall, so they go out with
        // this call's request.
        sipEngine.GetCallManager().PutExtensionHeaderMap(extra_headers);
        Call call = sipEngine.GetCallManager().MakeCall(this.sipProfile, number, "android", video_enabled, audio_enabled, secure);
        if (call == null) {
            return false;
        }
        return true;
    }

    /**
     * True when any entry of disturbSip equals this device's SIP number; a null or empty array
     * gives false, and unreadable entries are skipped.
     */
    boolean isDisturbed(JSONArray disturbArray) {
        boolean distursed = false;
        if (disturbArray != null && disturbArray.length() != 0) {
            AppLog.debug(TAG, "processOpenDisturbSipArray: " + disturbArray.toString());
            String disturbString = null;
            String selfSip = SipInfoStore.getInstance().getSipInfo().sip_no;
            AppLog.debug(TAG, "processOpenDisturbSipArray: selfSip=" + selfSip);
            for (int i = 0; i < disturbArray.length(); i++) {
                try {
                    disturbString = disturbArray.getString(i);
                    if (TextUtils.equals(disturbString, selfSip)) {
                        distursed = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        AppLog.info(TAG, "processOpenDisturbSipArray: intercept " + distursed);
        return distursed;
    }

    /**
     * Handles the business pushes "auth_expires" and "notice" by rebroadcasting them inside the
     * app and returns true; every other or empty cmd returns false for call handling.
     */
    boolean handlePush(String message, String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            return false;
        }
        // The message is parsed with Gson into PushInfoData and carried in the Intent under
        // "PUSH_DATA".
        if (cmd.equals("auth_expires") || cmd.equals("notice")) {
            AppLog.info(TAG, "收到业务消息推送");
            Intent intent = new Intent("com.doordusdk.mobile.push");
            Bundle mBundle = new Bundle();
            Gson gson = new Gson();
            PushInfoData pushData = gson.fromJson(message, PushInfoData.class);
            mBundle.putSerializable("PUSH_DATA", pushData);
            intent.putExtras(mBundle);

            if (cmd.equalsIgnoreCase("auth_expires")) {
                String type = pushData.getData().getType();
                int room_id = pushData.getData().getRoom_id();
                // Example: type "Add" with room_id 42 subscribes "app/room_id/42", and "Del"
                // removes it; an empty type or a room_id of 0 changes no topic but still
                // broadcasts.
                if (!TextUtils.isEmpty(type) && room_id != 0) {
                    AppLog.info(TAG, "authChange: " + type);
                    String topic = String.format("app/room_id/%d", room_id);
                    if ("Add".equalsIgnoreCase(type)) {
                        pushData.getData().getRoom_id();
                        PushSubscriptions.getInstance().addTopic(topic);
                    } else if ("Del".equalsIgnoreCase(type)) {
                        PushSubscriptions.getInstance().removeTopic(topic);
                    }
                }
            }
            // The category is set to the app's package name, so receivers must filter on it.
            intent.addCategory(getPackageName());

            Utils.sendAppBroadcast(this, intent);
            return true;
        }
        return false;
    }

    /**
     * Maps connectivity changes onto SIP reachability and MQTT reconnects, comparing against the
     * last network seen.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * Last active network, used to spot a switch between network types such as Wi-Fi and
         * mobile.
         */
        private NetworkInfo lastNetworkInfo = null;

        NetworkChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.info(TAG, "网络状态改变");
            ConnectivityManager connectivityManager = (ConnectivityManager) JalneLixPhoneService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            try {
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    AppLog.info(TAG, activeNetInfo.getTypeName() + ": 网络状态[UP]");
                    if (JalneLixPhoneService.sipEngine != null) {
                        // On a type switch the engine is first told unreachable and then
                        // reachable, so it sees a down-up transition and not just an unchanged up
                        // state.
                        if (this.lastNetworkInfo != null && this.lastNetworkInfo.getType() != activeNetInfo.getType()) {
                            AppLog.error(TAG, "网络切换 [" + this.lastNetworkInfo.getTypeName() + " => " + activeNetInfo.getTypeName() + "]!");
                            JalneLixPhoneService.sipEngine.GetRegistrationManager().SetNetworkReachable(false);
                        }
                        JalneLixPhoneService.sipEngine.GetRegistrationManager().SetNetworkReachable(true);
                    }
                    // MQTT reconnects on every up event, with argument 2000, even when the network
                    // type did not change.
                    if (mqttClient != null) {
                        mqttClient.reconnect(2000L);
                    }
                } else {
                    AppLog.warn(TAG, "网络状态[DOWN]!");
                    if (JalneLixPhoneService.sipEngine != null) {
                        JalneLixPhoneService.sipEngine.GetRegistrationManager().SetNetworkReachable(false);
                    }
                }
                // Updated only on the normal path; after an exception the previous value stays.
                this.lastNetworkInfo = activeNetInfo;
            } catch (Exception ex) {
                ex.printStackTrace();
                AppLog.warn(TAG, "网络状态[DOWN]!");
                if (JalneLixPhoneService.sipEngine != null) {
                    JalneLixPhoneService.sipEngine.GetRegistrationManager().SetNetworkReachable(false);
                }
            }
        }
    }
}
