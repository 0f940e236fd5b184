package com.taltatro.camerasdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Screen helpers for the full-screen live view, and the phone facts the playback engine asks
 * for.
 */
public class CameraUtils {

    /**
     * The activity behind a context, through any wrappers; null when there is none.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) return (Activity) context;
        if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Full screen: the action bar goes away and the status bar is hidden.
     */
    public static void hideActionBar(Context context) {
        Activity activity = scanForActivity(context);
        if (activity == null) return;
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.setShowHideAnimationEnabled(false);
                bar.hide();
            }
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Back from full screen: the action bar and the status bar come back.
     */
    public static void showActionBar(Context context) {
        Activity activity = scanForActivity(context);
        if (activity == null) return;
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.setShowHideAnimationEnabled(false);
                bar.show();
            }
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The Android API level, which the playback engine uses to pick its decoder.
     */
    public static int getSDKIntForPlayBack() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The phone's total memory in MB, which the playback engine uses to size its buffers.
     */
    public static int getPhoneMemoryForPlayBack(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return 0;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return (int) (info.totalMem / (1024 * 1024));
    }
}
