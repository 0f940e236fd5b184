// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine): a call seen through its id. The engine keeps each call's
// record here; every CallImpl made for the same id reads and changes the same record, and each change reaches
// the call observer later, on the main thread (see SipEngine).
package com.cloudwebrtc.voip.sipenginev2.impl;

import com.cloudwebrtc.voip.mediaengine.StreamType;
import com.cloudwebrtc.voip.sipenginev2.Call;
import com.cloudwebrtc.voip.sipenginev2.CallState;
import com.cloudwebrtc.voip.sipenginev2.Direction;
import com.cloudwebrtc.voip.sipenginev2.DtmfMethod;
import com.cloudwebrtc.voip.sipenginev2.MediaStream;
import com.cloudwebrtc.voip.sipenginev2.SipEngine;
import com.cloudwebrtc.voip.sipenginev2.SipProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallImpl implements Call {
	private static final class Record {
		SipEngine engine;
		Direction direction;
		String remote, deviceType;
		SipProfile profile;
		boolean video;
		CallState state = CallState.NewCall;
		int errorCode;
		MediaStream media;
		final StringBuilder dtmf = new StringBuilder();
	}

	private static final Map<Long, Record> records = new HashMap<>();
	private static long nextId = 1;
	private final long id;

	public CallImpl(long call_id) {
		this.id = call_id;
	}

	/** Makes a new call record (engine side) and returns its id. */
	public static synchronized long create(SipEngine engine, Direction direction, String remote, String deviceType, SipProfile profile, boolean video) {
		Record record = new Record();
		record.engine = engine;
		record.direction = direction;
		record.remote = remote;
		record.deviceType = deviceType;
		record.profile = profile;
		record.video = video;
		long callId = nextId++;
		record.media = new MediaStream(callId, engine);
		records.put(callId, record);
		return callId;
	}

	/** The calls of the engine that have not ended. */
	public static synchronized Call[] active(SipEngine engine) {
		List<Call> calls = new ArrayList<>();
		for (Map.Entry<Long, Record> entry : records.entrySet()) {
			if (entry.getValue().engine == engine && !entry.getValue().state.isEnded()) calls.add(new CallImpl(entry.getKey()));
		}
		return calls.toArray(new Call[0]);
	}

	/** Ends the engine's calls without telling anyone (the engine is going away). */
	public static synchronized void dropAll(SipEngine engine) {
		for (Record record : records.values()) {
			if (record.engine == engine && !record.state.isEnded()) record.state = CallState.Hangup;
		}
	}

	/** Queues a state change: applied and told to the call observer in turn, unless the call ended first. */
	public static void post(final long callId, final CallState state, final int errorCode) {
		final Record record = record(callId);
		if (record == null) return;
		record.engine.post(new Runnable() {
			@Override
			public void run() {
				synchronized (CallImpl.class) {
					if (record.state.isEnded() && record.state != state) return;
					record.state = state;
					if (errorCode != 0) record.errorCode = errorCode;
				}
				if (record.engine.callObserver() != null) record.engine.callObserver().OnCallStateChange(callId, state.IntgerValue());
			}
		});
	}

	/** Queues a media-ready report for a call that still carries media. */
	public static void postMediaReady(final long callId, final StreamType type) {
		final Record record = record(callId);
		if (record == null) return;
		record.engine.post(new Runnable() {
			@Override
			public void run() {
				if (record.state.isEnded() || record.engine.callObserver() == null) return;
				record.engine.callObserver().OnMediaStreamReady(callId, type.IntgerValue());
			}
		});
	}

	private static synchronized Record record(long callId) {
		return records.get(callId);
	}

	private void change(CallState state, int errorCode) {
		synchronized (CallImpl.class) {
			Record record = records.get(id);
			if (record == null || record.state.isEnded()) return;
			record.state = state;
		}
		post(id, state, errorCode);
	}

	@Override
	public String GetUniqueId() {
		return String.valueOf(id);
	}

	@Override
	public String GetCallerId() {
		Record record = record(id);
		return record == null ? "" : record.remote;
	}

	@Override
	public synchronized int GetErrorCode() {
		Record record = record(id);
		return record == null ? 0 : record.errorCode;
	}

	@Override
	public String GetDeviceType() {
		Record record = record(id);
		return record == null ? "" : record.deviceType;
	}

	@Override
	public Direction GetDirection() {
		Record record = record(id);
		return record == null ? Direction.Incoming : record.direction;
	}

	@Override
	public SipProfile GetProfile() {
		Record record = record(id);
		return record == null || record.profile == null ? new SipProfile("") : record.profile;
	}

	@Override
	public CallState GetCallState() {
		synchronized (CallImpl.class) {
			Record record = records.get(id);
			return record == null ? CallState.Unknown : record.state;
		}
	}

	@Override
	public boolean GetSupportVideo() {
		Record record = record(id);
		return record != null && record.video;
	}

	@Override
	public MediaStream GetMediaStream() {
		Record record = record(id);
		return record == null ? null : record.media;
	}

	/** Answers an incoming call that is still ringing: Answered, then the audio (and video) stream ready. */
	@Override
	public void Accept(boolean accept_audio, boolean accept_video) {
		Record record = record(id);
		CallState state = GetCallState();
		if (record == null || record.direction != Direction.Incoming || (state != CallState.NewCall && state != CallState.EarlyMedia)) return;
		record.video = record.video && accept_video;
		change(CallState.Answered, 0);
		postMediaReady(id, StreamType.AudioStream);
		if (record.video) postMediaReady(id, StreamType.VideoStream);
	}

	@Override
	public void Reject(int status_code, String reason_phrase) {
		change(CallState.Rejected, status_code);
	}

	@Override
	public void Hangup() {
		change(CallState.Hangup, 0);
	}

	@Override
	public void UpdateCall(boolean enable_video) {
		Record record = record(id);
		CallState state = GetCallState();
		if (record == null || (state != CallState.Answered && state != CallState.Updated)) return;
		boolean videoAdded = enable_video && !record.video;
		record.video = enable_video;
		change(CallState.Updating, 0);
		change(CallState.Updated, 0);
		if (videoAdded) postMediaReady(id, StreamType.VideoStream);
	}

	@Override
	public void SendDtmf(DtmfMethod method, String tones, boolean play_local) {
		Record record = record(id);
		if (record != null && tones != null) record.dtmf.append(tones);
	}

	/** The DTMF tones sent on this call so far; for tests. */
	public String getSentDtmf() {
		Record record = record(id);
		return record == null ? "" : record.dtmf.toString();
	}
}
