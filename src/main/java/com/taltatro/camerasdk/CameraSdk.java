/*
 * A process-wide singleton that lazily builds one shared AppExecutors and reads the saved theme
 * number from the default SharedPreferences.
 */
package com.taltatro.camerasdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CameraSdk {

    private AppExecutors appExecutors;

    /**
     * The holder class loads on the first call, and class initialisation builds INSTANCE only once
     * even when calls are concurrent.
     */
    public static CameraSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * synchronized keeps two threads from each creating their own set of thread pools on first
     * use.
     */
    public synchronized AppExecutors getAppExecutors() {
        if (appExecutors == null) {
            appExecutors = new AppExecutors();
        }
        return appExecutors;
    }

    public AppExecutors getExecutors() {
        return getAppExecutors();
    }

    // 从默认SharedPreferences读取主题, 缺省为6
    public int getTheme(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int theme = sp.getInt("THEME", 6);
        return theme;
    }


    // 静态内部类，实现单例
    private static final class SingletonHolder {
        static final CameraSdk INSTANCE = new CameraSdk();
    }


}
