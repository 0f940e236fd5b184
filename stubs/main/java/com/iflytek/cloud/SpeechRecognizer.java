// Stand-in for the closed iFlytek speech SDK (com.iflytek.cloud): dictation without microphone or cloud.
// A test or run hands the words the user "says" with SpeechRecognizer.setNextSpokenText(text); the next
// startListening delivers, on the main thread, onBeginOfSpeech, onEndOfSpeech and the results in the
// engine's JSON format: {"sn":1,"ls":false,"ws":[{"bg":0,"cw":[{"sc":0,"w":text}]}]} then a closing
// {"sn":2,"ls":true,"ws":[]} (isLast). Empty text gives one closing packet sn 1; no text handed at all
// gives onError(10118, "no speech detected").
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	public static final int ERROR_NO_SPEECH = 10118;

	private static String nextSpokenText;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> parameters = new HashMap<>();
	private volatile boolean listening;

	public static synchronized void setNextSpokenText(String text) {
		nextSpokenText = text;
	}

	private static synchronized String takeSpokenText() {
		String text = nextSpokenText;
		nextSpokenText = null;
		return text;
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			recognizer.handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	public boolean isListening() {
		return listening;
	}

	public int startListening(final RecognizerListener listener) {
		listening = true;
		final String text = takeSpokenText();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					listening = false;
					return;
				}
				if (text == null) {
					listening = false;
					listener.onError(new SpeechError(ERROR_NO_SPEECH, "no speech detected"));
					return;
				}
				listener.onBeginOfSpeech();
				listener.onEndOfSpeech();
				listening = false;
				if (text.isEmpty()) {
					listener.onResult(new RecognizerResult(packet(1, true, null)), true);
				} else {
					listener.onResult(new RecognizerResult(packet(1, false, text)), false);
					listener.onResult(new RecognizerResult(packet(2, true, null)), true);
				}
			}
		});
		return 0;
	}

	public void stopListening() {
		// Recording ends; the results of the session still arrive, as with the engine.
	}

	private static String packet(int sn, boolean last, String text) {
		try {
			JSONArray ws = new JSONArray();
			if (text != null) {
				JSONObject cw = new JSONObject().put("sc", 0).put("w", text);
				ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
			}
			return new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0).put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
