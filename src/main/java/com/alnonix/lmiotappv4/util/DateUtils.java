/*
 * Formats the current time in fixed patterns and maps a yyyy-MM-dd string to localized words for
 * today or yesterday.
 */
package com.alnonix.lmiotappv4.util;

import android.content.Context;
import android.text.TextUtils;

import com.alnonix.homeos.zzyzn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String getDisplayDate(Context context, String date) {
        // Only yyyy-MM-dd strings can match here, so getTodayDate's slashed format never matches;
        // any other value is returned unchanged.
        if (TextUtils.equals(getDateString(true), date)) return context.getString(R.string.record_today);

        if (TextUtils.equals(getDateString(false), date)) return context.getString(R.string.record_yesterday);

        return date;
    }

    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    public static String getNowWithEmptyPattern() {
        SimpleDateFormat format = new SimpleDateFormat("");
        return format.format(new Date());
    }

    public static String getDateString(boolean isToday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Yesterday is taken as exactly 86,400,000 ms earlier, formatted in the device's default
        // time zone.
        return format.format(isToday ? new Date() : new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000));
    }

    public static String getDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

}
