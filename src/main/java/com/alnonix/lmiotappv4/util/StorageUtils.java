package com.alnonix.lmiotappv4.util;

import android.content.Context;

import java.io.File;

/**
 * The app's own storage folder (downloaded H5 pages under /web, reports): the external files
 * folder when there is one, else the internal files folder. No trailing slash.
 */
public class StorageUtils {

    public static String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
