/*
 * Keeps one speech recognizer and one speech synthesizer for the whole process. Each is created on
 * first use with fixed parameters and then reused. init passes the app id string to SpeechUtility.
 * startListening and speak build their engines from whichever context arrives first, and they
 * ignore a request while their engine is busy.
 */
package com.alnonix.lmiotappv4.voice;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;

public class SpeechManager {

    private SpeechRecognizer recognizer;
    private SpeechSynthesizer synthesizer;

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and,
     * under the JVM's class-initialisation rules, only once.
     */
    public static SpeechManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
    }

    /**
     * 停止语音识别
     */
    public void stopListening() {
        // Does nothing when no recognizer exists yet or when nothing is being recorded.
        if (recognizer != null && recognizer.isListening()) {
            recognizer.stopListening();
        }
    }

    public boolean isListening() {
        if (recognizer != null && recognizer.isListening()) return true;
        return false;
    }

    /**
     * 语音识别
     */
    public void startListening(Context context, VoiceRecognizerListener listener) {

        // Parameters are set only here, at creation, so later calls keep the first configuration
        // and the first context.
        if (recognizer == null) {

            recognizer = SpeechRecognizer.createRecognizer(context, new InitListener() {
                @Override
                public void onInit(int code) {
                    if (code != 0) {
                        Logger.e("初始化失败(%d)", code);
                    }
                }
            });

            //设置听写参数
            recognizer.setParameter("language", "zh_cn");//设置中文
            recognizer.setParameter("accent", "mandarin");

            // 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
            recognizer.setParameter("asr_ptt", "0");
            recognizer.setParameter("vad_bos", "3000");
            recognizer.setParameter("vad_eos", "2000");
        }

        //开始听写
        if (!recognizer.isListening()) {
            // While a session is running, a second call is dropped and its listener never receives
            // callbacks.
            recognizer.startListening(listener);
        }
    }

    /**
     * 语音合成
     */
    public void speak(Context context, String text) {

        // Text passed while earlier speech is still playing is discarded, not queued. The null
        // listener means no progress callbacks arrive, and init errors are only logged.
        if (synthesizer == null) {
            // 创建 SpeechSynthesizer 对象
            synthesizer = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
                @Override
                public void onInit(int code) {
                    if (code != 0) {
                        Logger.e("初始化失败(%d)", code);
                    }
                }
            });

            // 合成参数设置
            synthesizer.setParameter("voice_name", "xiaoyan"); //设置发音人
            synthesizer.setParameter("speed", "50");//设置语速
            synthesizer.setParameter("volume", "80");//设置音量
            synthesizer.setParameter("request_audio_focus", "true");
            synthesizer.setParameter("engine_type", "cloud");
        }

        // 开始合成
        if (!synthesizer.isSpeaking()) synthesizer.startSpeaking(text, null);
    }

    private static final class SingletonHolder {
        static final SpeechManager INSTANCE = new SpeechManager();
    }

}
