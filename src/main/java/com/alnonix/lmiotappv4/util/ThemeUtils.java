/*
 * Stores the chosen theme style id under "THEME" and a setup-finished flag under
 * "THEME_SETTING_COMPLETE", using PreferenceUtils' context overloads, which ignore the context.
 * When nothing is saved, getTheme returns R.style.AppTheme and the flag reads false.
 */
package com.alnonix.lmiotappv4.util;

import android.content.Context;

import com.alnonix.homeos.zzyzn.R;

public class ThemeUtils {

    public static void setTheme(Context context, int theme) {
        PreferenceUtils.putInt(context, "THEME", theme);
    }

    public static boolean isThemeSettingComplete(Context context) {
        return PreferenceUtils.getBoolean(context, "THEME_SETTING_COMPLETE", false);
    }

    public static int getTheme(Context context) {
        return PreferenceUtils.getInt(context, "THEME", R.style.AppTheme);
    }

    public static void setThemeSettingComplete(Context context, boolean isComplete) {
        PreferenceUtils.putBoolean(context, "THEME_SETTING_COMPLETE", isComplete);
    }
}
