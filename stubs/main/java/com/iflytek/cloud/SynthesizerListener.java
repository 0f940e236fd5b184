// Stand-in for the closed iFlytek speech SDK (com.iflytek.cloud): synthesis callbacks, on the main thread.
package com.iflytek.cloud;

public interface SynthesizerListener {
	void onSpeakBegin();

	void onCompleted(SpeechError error);
}
