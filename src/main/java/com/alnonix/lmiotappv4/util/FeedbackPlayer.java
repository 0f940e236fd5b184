/*
 * Process-wide singleton that plays the click, doorbell and alarm sounds and drives the vibrator.
 * loadResources must be called with a Context first; until then the SoundPool and Vibrator fields
 * are null, and play, stop and vibrate calls do nothing. The doorbell and alarm loop until
 * stopped, and both share one vibrator, so stopping either one also ends the other's vibration.
 */
package com.alnonix.lmiotappv4.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.annotation.NonNull;

import com.alnonix.homeos.zzyzn.R;

/**
 * @description: 震动和播放声音
 */
public class FeedbackPlayer {

    private Vibrator vibrator;
    private SoundPool soundPool;

    private int clickSoundId;
    private int doorbellSoundId;
    private int alarmSoundId;

    private int doorbellStreamId = 0;
    private int alarmStreamId = 0;

    /**
     * Starts at once, vibrates for 1000 ms, then pauses for 1000 ms; with repeat index 1 this
     * on/off pair repeats until cancel().
     */
    private final long[] vibratePattern = new long[]{0, 1000, 1000};

    /**
     * 重复震动
     */
    private void startRepeatVibrate() {
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
            vibrator.vibrate(vibratePattern, 1);
        }
    }

    private static final class InstanceHolder {
        /**
         * Created on first access to the holder class, which the JVM initializes exactly once,
         * even under concurrent calls.
         */
        private static final FeedbackPlayer INSTANCE = new FeedbackPlayer();
    }

    public static FeedbackPlayer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void applyPreferences(@NonNull Context context) {
        vibrateIfEnabled(context);
        playClickIfEnabled(context);
    }

    public void loadResources(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // At most three streams play at once, on the ring stream; load is asynchronous, so a sound
        // played before loading finishes may not be heard.
        soundPool = new SoundPool(3, AudioManager.STREAM_RING, 0);

        clickSoundId = soundPool.load(context, R.raw.click_sound, 1);
        doorbellSoundId = soundPool.load(context, R.raw.doorbell, 1);
        alarmSoundId = soundPool.load(context, R.raw.alarm, 1);
    }

    public void playClickIfEnabled(Context context) {
        boolean soundEnabled = PreferenceUtils.getBoolean("PERSONAL_SOUND", false);
        if (!soundEnabled)
            return;

        playSound(clickSoundId, false);
    }

    public void vibrateIfEnabled(@NonNull Context context) {
        boolean shouldVibrate = PreferenceUtils.getBoolean("PERSONAL_VIBRATE", false);
        if (!shouldVibrate)
            return;

        if (vibrator != null && vibrator.hasVibrator())
            vibrator.vibrate(5);
    }

    private FeedbackPlayer() {
    }

    public void playAlarm() {
        stopAlarm();
        alarmStreamId = playSound(alarmSoundId, true);
        startRepeatVibrate();
    }

    public void stopAlarm() {
        if (soundPool != null && alarmStreamId != 0)
            soundPool.stop(alarmStreamId);

        if (vibrator != null)
            vibrator.cancel();
    }

    public void stopDoorbell() {
        if (soundPool != null && doorbellStreamId != 0) {
            soundPool.stop(doorbellStreamId);
        }

        if (vibrator != null)
            vibrator.cancel();
    }

    private int playSound(int soundId, boolean isLoop) {
        if (soundPool == null)
            return 0;

        // A loop value of -1 repeats forever and 0 plays once; a returned stream id of 0 means
        // nothing started, and the stop methods treat it as nothing to stop.
        return soundPool.play(soundId, 1, 1, 0, isLoop ? -1 : 0, 1.0f);
    }

    public void playDoorbell() {
        stopDoorbell();
        doorbellStreamId = playSound(doorbellSoundId, true);
        startRepeatVibrate();
    }

}
