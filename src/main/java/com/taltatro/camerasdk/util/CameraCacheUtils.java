/*
 * Picks a directory path for cached files. It uses the app's external files folder named
 * uniqueName when external storage is mounted or built in; otherwise, or when that folder is
 * unavailable, it falls back to the internal files folder, which ignores uniqueName.
 */
package com.taltatro.camerasdk.util;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

public class CameraCacheUtils {

    public static String getDiskFileCacheDir(Activity context, String uniqueName) {
        final String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            final File externalCacheDir = context.getExternalFilesDir(uniqueName);
            if (externalCacheDir == null) {
                cachePath = context.getFilesDir().getAbsolutePath();
            } else {
                cachePath = externalCacheDir.getAbsolutePath();
            }
        } else {
            cachePath = context.getFilesDir().getAbsolutePath();
        }
        return cachePath;
    }

}
