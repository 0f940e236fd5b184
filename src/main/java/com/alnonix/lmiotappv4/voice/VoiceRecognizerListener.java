/*
 * Gives every RecognizerListener callback an empty body. An instance handed to
 * SpeechManager.startListening therefore ignores all recognition events unless a subclass
 * overrides the callbacks it needs.
 */
package com.alnonix.lmiotappv4.voice;

import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public class VoiceRecognizerListener implements RecognizerListener {
    @Override
    public void onVolumeChanged(int volume, byte[] bytes) {

    }

    @Override
    public void onBeginOfSpeech() {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {

    }

    @Override
    public void onError(SpeechError speechError) {

    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

    }
}
