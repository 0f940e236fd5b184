// Stand-in for the closed SIP/WebRTC engine's audio routing helper (com.cloudwebrtc.util): puts the
// platform AudioManager in communication mode and switches the speakerphone.
package com.cloudwebrtc.util;

import android.content.Context;
import android.media.AudioManager;

public class RTCAudioManager {
	public enum AudioDevice {SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH}

	public static AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;

	private final AudioManager audioManager;
	private final Runnable onStateChange;
	private AudioDevice selected;
	private int savedMode = AudioManager.MODE_NORMAL;
	private boolean initialized;

	private RTCAudioManager(Context context, Runnable onStateChange) {
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.onStateChange = onStateChange;
	}

	public static RTCAudioManager create(Context context, Runnable onStateChange) {
		return new RTCAudioManager(context, onStateChange);
	}

	public void init() {
		if (initialized || audioManager == null) return;
		savedMode = audioManager.getMode();
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		initialized = true;
		setAudioDevice(defaultAudioDevice);
	}

	public void setAudioDevice(AudioDevice device) {
		selected = device;
		if (audioManager != null) audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
		if (onStateChange != null) onStateChange.run();
	}

	public AudioDevice getSelectedAudioDevice() {
		return selected;
	}

	public void close() {
		if (!initialized) return;
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(savedMode);
		initialized = false;
	}
}
