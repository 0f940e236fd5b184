/*
 * Holds the state of the single current call in one process-wide instance: the SIP Call and its
 * CallState, timing, the answer and media-ready flags, the incoming type, the door or room-to-room
 * call details, and the CallParams. Every getter and setter is synchronized on the instance, and
 * each setter returns the instance so calls can be chained. reset() sets every field back to null,
 * 0 or false in one locked step, ready for the next call.
 */
package com.jalnelix.sdk;

import com.cloudwebrtc.voip.sipenginev2.Call;
import com.cloudwebrtc.voip.sipenginev2.CallState;
import com.jalnelix.sdk.config.CallParams;
import com.jalnelix.sdk.model.DoorCallInfo;
import com.jalnelix.sdk.model.HuHuToCallInfo;

/**
 * The one call the phone handles at a time: the SIP call and its state, the push that announced
 * it (a door call or a room-to-room call), and how far its media came. reset() forgets it all
 * when the call ends.
 */
public class JalneLixPhoneCallInfo {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final JalneLixPhoneCallInfo INSTANCE = new JalneLixPhoneCallInfo();

    private Call call;
    private CallState callState;
    private long startTime;
    private long connectionTime;
    private boolean answered;
    private boolean earlyMediaReady;
    private boolean videoStreamReady;
    private boolean voiceStreamReady;
    private int incommingType;
    private DoorCallInfo doorCallInfo;
    private HuHuToCallInfo huHuToCallInfo;
    private CallParams callParam;

    private JalneLixPhoneCallInfo() {
    }

    public static JalneLixPhoneCallInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Clears all fields under one lock, so another thread never sees a half-cleared call, such as
     * a null Call beside an old CallState.
     */
    public synchronized void reset() {
        call = null;
        callState = null;
        startTime = 0;
        connectionTime = 0;
        answered = false;
        earlyMediaReady = false;
        videoStreamReady = false;
        voiceStreamReady = false;
        incommingType = 0;
        doorCallInfo = null;
        huHuToCallInfo = null;
        callParam = null;
    }

    /**
     * Null before the first setCall and after reset, so callers must check it.
     */
    public synchronized Call getCall() {
        return call;
    }

    /**
     * Each setter takes the lock on its own, so a chain like setCall(c).setCallState(s) is not
     * atomic: a reader can see the new Call with the old state between the two calls.
     */
    public synchronized JalneLixPhoneCallInfo setCall(Call call) {
        this.call = call;
        return this;
    }

    public synchronized CallState getCallState() {
        return callState;
    }

    public synchronized JalneLixPhoneCallInfo setCallState(CallState callState) {
        this.callState = callState;
        return this;
    }

    public synchronized JalneLixPhoneCallInfo setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public synchronized long getConnectionTime() {
        return connectionTime;
    }

    public synchronized JalneLixPhoneCallInfo setConnectionTime(long connectionTime) {
        this.connectionTime = connectionTime;
        return this;
    }

    /**
     * False until set, and false again after reset, whatever the CallState is.
     */
    public synchronized boolean isAnswered() {
        return answered;
    }

    public synchronized JalneLixPhoneCallInfo setAnswered(boolean answered) {
        this.answered = answered;
        return this;
    }

    public synchronized JalneLixPhoneCallInfo setEarlyMediaReady(boolean earlyMediaReady) {
        this.earlyMediaReady = earlyMediaReady;
        return this;
    }

    public synchronized JalneLixPhoneCallInfo setVideoStreamReady(boolean videoStreamReady) {
        this.videoStreamReady = videoStreamReady;
        return this;
    }

    public synchronized JalneLixPhoneCallInfo setVoiceStreamReady(boolean voiceStreamReady) {
        this.voiceStreamReady = voiceStreamReady;
        return this;
    }

    public synchronized int getIncommingType() {
        return incommingType;
    }

    public synchronized JalneLixPhoneCallInfo setIncommingType(int incommingType) {
        this.incommingType = incommingType;
        return this;
    }

    public synchronized DoorCallInfo getDoorCallInfo() {
        return doorCallInfo;
    }

    public synchronized JalneLixPhoneCallInfo setDoorCallInfo(DoorCallInfo doorCallInfo) {
        this.doorCallInfo = doorCallInfo;
        return this;
    }

    public synchronized HuHuToCallInfo getHuHuToCallInfo() {
        return huHuToCallInfo;
    }

    public synchronized JalneLixPhoneCallInfo setHuHuToCallInfo(HuHuToCallInfo huHuToCallInfo) {
        this.huHuToCallInfo = huHuToCallInfo;
        return this;
    }

    public synchronized JalneLixPhoneCallInfo setCallParam(CallParams callParam) {
        this.callParam = callParam;
        return this;
    }
}
