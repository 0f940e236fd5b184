package com.taltatro.camerasdk.util;

import android.util.Log;

/**
 * Log output of the camera SDK, all under one tag. e(Throwable, where) logs the error with the
 * place it was caught.
 */
public class CameraLogger {

    private static final String TAG = "CameraSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e, String where) {
        Log.e(TAG, where, e);
    }
}
