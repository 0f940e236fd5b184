/*
 * Debounces clicks per View by storing the time of the last accepted click in the view's
 * R.id.last_trigger_time tag.
 */
package com.alnonix.lmiotappv4.util;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.View;

import com.alnonix.homeos.zzyzn.R;

/**
 * @description: Click controls
 */
public class ClickThrottle {

    public static boolean isRapidClick(@NonNull View v, @IntRange(from = 0) long minIntervalMilliseconds) {
        long currentTime = System.currentTimeMillis();

        Object tag = v.getTag(R.id.last_trigger_time);
        if (tag == null) {
            v.setTag(R.id.last_trigger_time, currentTime);
            return false;
        }

        long lastTriggerTime = (long) tag;
        // A rejected click does not move the stored time: with a 500 ms interval and an accepted
        // click at 1000, a click at 1300 returns true, and one at 1600 returns false and becomes
        // the new base.
        boolean isRapidClick = currentTime - lastTriggerTime < minIntervalMilliseconds;
        if (!isRapidClick)
            v.setTag(R.id.last_trigger_time, currentTime);
        return isRapidClick;
    }

}
