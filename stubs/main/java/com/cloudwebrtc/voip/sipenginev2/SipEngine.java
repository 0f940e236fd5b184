// Stand-in for the closed SIP/WebRTC engine (com.cloudwebrtc.voip, the intercom's SIP engine). No network:
// - registration succeeds for a profile with user name, password and domain while the network is
//   reachable (SetNetworkReachable), else fails (401, or 408 when unreachable);
// - an outgoing call (MakeCall) from a registered profile goes NewCall, EarlyMedia, then the far end
//   answers: Answered, audio (and video) stream ready; from an unregistered profile it Fails (408);
// - a test makes a call arrive with SipEngine.receiveCall(callerId, video) (NewCall, Incoming); the app
//   then accepts (Call.Accept), rejects or hangs up; the far end hangs up with SipEngine.remoteHangup(id).
// Every event is queued and delivered on the main thread, by RunEventLoop or by a post to the main looper
// (under Robolectric: shadowOf(getMainLooper()).idle()).
package com.cloudwebrtc.voip.sipenginev2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cloudwebrtc.voip.mediaengine.RTCVoiceEngine;
import com.cloudwebrtc.voip.mediaengine.StreamType;
import com.cloudwebrtc.voip.sipenginev2.impl.CallImpl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SipEngine {
	private static SipEngine current;

	private final Context context;
	private final Config config = new Config();
	private final SipProfileManager profileManager = new SipProfileManager();
	private final CallManager callManager = new CallManager();
	private final RegistrationManager registrationManager = new RegistrationManager();
	private final MediaEngine mediaEngine = new MediaEngine();
	private final List<String> dnsServers = new ArrayList<>();
	private final ArrayDeque<Runnable> events = new ArrayDeque<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable drain = new Runnable() {
		@Override
		public void run() {
			RunEventLoop();
		}
	};
	private volatile CallStateEventListener callObserver;
	private volatile RegistrationEventListener registrationObserver;

	SipEngine(Context context) {
		this.context = context;
	}

	/** The engine initialised last and not terminated, or null. */
	public static synchronized SipEngine current() {
		return current;
	}

	/** Makes a call arrive from callerId at the current engine; returns its id (-1 without an engine). */
	public static long receiveCall(String callerId, boolean video) {
		SipEngine engine = current();
		if (engine == null) return -1;
		SipProfile profile = engine.registrationManager.firstRegistered();
		long id = CallImpl.create(engine, Direction.Incoming, callerId, "door", profile, video);
		CallImpl.post(id, CallState.NewCall, 0);
		return id;
	}

	/** The far end hangs up the call. */
	public static void remoteHangup(long callId) {
		CallImpl.post(callId, CallState.Hangup, 0);
	}

	/** Queues an event for the main thread (stand-in internal). */
	public void post(Runnable event) {
		synchronized (events) {
			events.add(event);
		}
		handler.post(drain);
	}

	public CallStateEventListener callObserver() {
		return callObserver;
	}

	public void RunEventLoop() {
		while (true) {
			Runnable event;
			synchronized (events) {
				event = events.poll();
			}
			if (event == null) return;
			event.run();
		}
	}

	public void Initialize() {
		synchronized (SipEngine.class) {
			current = this;
		}
	}

	public void Terminate() {
		CallImpl.dropAll(this);
		synchronized (events) {
			events.clear();
		}
		synchronized (SipEngine.class) {
			if (current == this) current = null;
		}
	}

	public void AddDnsServer(String server) {
		dnsServers.add(server);
	}

	public void ResetTransport() {
	}

	public Config GetDefaultConfig() {
		return config;
	}

	public CallManager GetCallManager() {
		return callManager;
	}

	public RegistrationManager GetRegistrationManager() {
		return registrationManager;
	}

	public SipProfileManager GetSipProfileManager() {
		return profileManager;
	}

	public MediaEngine GetMediaEngine() {
		return mediaEngine;
	}

	public class CallManager {
		private int maxConcurrentCall = 1;
		private final Map<String, String> extensionHeaders = new HashMap<>();

		public void SetMaxConcurrentCall(int max) {
			maxConcurrentCall = max;
		}

		public void RegisterCallStateObserver(CallStateEventListener observer) {
			callObserver = observer;
		}

		public void DeRegisterCallStateObserver() {
			callObserver = null;
		}

		public void PutExtensionHeaderMap(HashMap<String, String> headers) {
			extensionHeaders.clear();
			if (headers != null) extensionHeaders.putAll(headers);
		}

		public Call MakeCall(SipProfile profile, String number, String deviceType, boolean video, boolean audio, boolean secure) {
			if (profile == null || TextUtils.isEmpty(number)) return null;
			long id = CallImpl.create(SipEngine.this, Direction.Outgoing, number, deviceType, profile, video);
			CallImpl.post(id, CallState.NewCall, 0);
			if (!registrationManager.ProfileIsRegistered(profile)) {
				CallImpl.post(id, CallState.Failed, 408);
			} else {
				CallImpl.post(id, CallState.EarlyMedia, 0);
				CallImpl.post(id, CallState.Answered, 0);
				if (audio) CallImpl.postMediaReady(id, StreamType.AudioStream);
				if (video) CallImpl.postMediaReady(id, StreamType.VideoStream);
			}
			return new CallImpl(id);
		}

		public Call[] GetCalls() {
			return CallImpl.active(SipEngine.this);
		}
	}

	public class RegistrationManager {
		private final Set<String> registered = new HashSet<>();
		private final List<SipProfile> registeredProfiles = new ArrayList<>();
		private boolean reachable = true;

		public void RegisterRegistrationObserver(RegistrationEventListener observer) {
			registrationObserver = observer;
		}

		public void DeRegisterRegistrationObserver() {
			registrationObserver = null;
		}

		public void SetNetworkReachable(boolean reachable) {
			this.reachable = reachable;
		}

		public synchronized boolean ProfileIsRegistered(SipProfile profile) {
			return profile != null && registered.contains(profile.username);
		}

		synchronized SipProfile firstRegistered() {
			return registeredProfiles.isEmpty() ? null : registeredProfiles.get(0);
		}

		public void MakeRegister(final SipProfile profile) {
			final int error;
			synchronized (this) {
				error = !reachable ? 408
						: TextUtils.isEmpty(profile.username) || TextUtils.isEmpty(profile.password) || TextUtils.isEmpty(profile.domain) ? 401 : 0;
				if (error == 0 && registered.add(profile.username)) registeredProfiles.add(profile);
			}
			post(new Runnable() {
				@Override
				public void run() {
					RegistrationEventListener observer = registrationObserver;
					if (observer == null) return;
					observer.OnRegistrationProgress(profile);
					if (error == 0) {
						observer.OnRegistrationSuccess(profile);
					} else {
						observer.OnRegistrationFailed(profile, error, error == 408 ? "Request Timeout" : "Unauthorized");
					}
				}
			});
		}

		public void RefreshRegistration(SipProfile profile) {
			MakeRegister(profile);
		}

		public void MakeDeRegister(final SipProfile profile) {
			synchronized (this) {
				if (!registered.remove(profile.username)) return;
				registeredProfiles.remove(profile);
			}
			post(new Runnable() {
				@Override
				public void run() {
					RegistrationEventListener observer = registrationObserver;
					if (observer != null) observer.OnRegistrationCleared(profile);
				}
			});
		}
	}

	public static class MediaEngine {
		private final RTCVoiceEngine voiceEngine = new RTCVoiceEngine();
		private final VideoEngine videoEngine = new VideoEngine();

		public RTCVoiceEngine GetVoiceEngine() {
			return voiceEngine;
		}

		public VideoEngine GetVideoEngine() {
			return videoEngine;
		}
	}

	public static class VideoEngine {
		/** Sensor angle of camera 1 (front, 270) or 0 (back, 90), as on most phones. */
		public int GetCameraOrientation(int cameraId) {
			return cameraId == 1 ? 270 : 90;
		}
	}
}
