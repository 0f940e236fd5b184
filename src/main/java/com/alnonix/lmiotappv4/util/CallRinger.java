/*
 * A process-wide singleton plays the phone's ringtone and runs a looping vibration, with both
 * start and stop synchronized on the one instance. The ringing flag makes a second start a no-op
 * until stop, so sounds never stack, and makes stop before start do nothing. It takes its Context
 * from MyApp rather than a caller, so ringing can continue after the screen that started it is
 * gone.
 */
package com.alnonix.lmiotappv4.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.alnonix.lmiotappv4.MyApp;

/**
 * Rings and vibrates while a door call waits to be answered (JalneLixCallActivity): the phone's
 * ringtone, and a vibration pattern repeated until stop().
 */
public class CallRinger {

    /**
     * Vibrator pattern in milliseconds: wait 0, vibrate 1000, pause 1000; with repeat index 0 the
     * whole pattern loops until cancel.
     */
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    private static CallRinger instance;

    private Ringtone ringtone;

    private Vibrator vibrator;

    private boolean ringing = false;

    private CallRinger() {
    }

    public static synchronized CallRinger getInstance() {
        if (instance == null) {
            instance = new CallRinger();
        }
        return instance;
    }

    public synchronized void start() {
        if (ringing) {
            return;
        }
        ringing = true;
        Context context = MyApp.getInstance();
        // The user's chosen ringtone first, else the system default; if both are null only the
        // vibration runs.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        if (uri == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        // getRingtone may give null for a URI it cannot open, so play is skipped rather than
        // failing.
        ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            ringtone.play();
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATE_PATTERN, 0);
        }
    }

    public synchronized void stop() {
        if (!ringing) {
            return;
        }
        // Both fields are cleared so the next start looks up the ringtone again, picking up a
        // changed user setting.
        ringing = false;
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
