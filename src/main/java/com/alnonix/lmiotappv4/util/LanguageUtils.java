/*
 * Stores the chosen app language as an int preference and builds a Context whose resources use the
 * matching Locale. setLanguage only writes the value; it takes effect when createLocalizedContext
 * is called next and its returned context is used. getLocale and getLanguage read the same key
 * with the same default of 1.
 */
package com.alnonix.lmiotappv4.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtils {

    public static void setLanguage(Context context, int language) {
        // Only persists the choice; no Locale or Configuration is changed here.
        PreferenceUtils.putInt(context, "LANGUAGE_SETTINGS", language);
    }

    public static Locale getLocale(Context context) {
        int language = PreferenceUtils.getInt(context, "LANGUAGE_SETTINGS", 1);
        // 1 or an unset preference gives CHINA, 2 gives ENGLISH, 3 gives TRADITIONAL_CHINESE, and
        // any other stored number also falls back to CHINA.
        switch (language) {
            case 1:
                return Locale.CHINA;
            case 2:
                return Locale.ENGLISH;
            case 3:
                return Locale.TRADITIONAL_CHINESE;
            default:
                return Locale.CHINA;
        }
    }

    public static Context createLocalizedContext(Context context) {
        return applyLocale(context, getLocale(context));
    }

    public static int getLanguage(Context context) {
        // An unset preference reads as 1, the same default getLocale uses, so both agree on the
        // language.
        return PreferenceUtils.getInt(context, "LANGUAGE_SETTINGS", 1);
    }

    private static Context applyLocale(Context context, Locale tempLocale) {
        // Also changes the process-wide default Locale, which affects any code that formats with
        // Locale.getDefault(), not just resources.
        Locale.setDefault(tempLocale);
        Resources resources = context.getResources();
        // Works on a copy so the incoming context's own Configuration object is not modified.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(tempLocale);
        // The original context keeps its old locale; callers must use the returned context to see
        // localized resources.
        context = context.createConfigurationContext(configuration);
        return context;
    }
}
