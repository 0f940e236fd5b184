// Stand-in for the closed iFlytek speech SDK (com.iflytek.cloud): text-to-speech without audio or cloud.
// startSpeaking records the text (getLastSpokenText() for tests) and completes on the main thread:
// onSpeakBegin, then onCompleted(null).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private static String lastSpokenText;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> parameters = new HashMap<>();
	private volatile boolean speaking;

	public static synchronized String getLastSpokenText() {
		return lastSpokenText;
	}

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			synthesizer.handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public int startSpeaking(String text, final SynthesizerListener listener) {
		synchronized (SpeechSynthesizer.class) {
			lastSpokenText = text;
		}
		speaking = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onSpeakBegin();
				speaking = false;
				if (listener != null) listener.onCompleted(null);
			}
		});
		return 0;
	}

	/** Ends the speech in progress (its completion is not reported). */
	public void stopSpeaking() {
		speaking = false;
		handler.removeCallbacksAndMessages(null);
	}
}
