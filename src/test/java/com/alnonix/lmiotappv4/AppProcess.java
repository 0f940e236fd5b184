package com.alnonix.lmiotappv4;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Test plumbing: MyApp.onCreate sets the app up only in the main process, the one whose
 * /proc/<pid>/cmdline is the package name. A helper process named so (bash's exec -a) gives such
 * a pid; ShadowProcess makes it android.os.Process.myPid(), and start() then runs MyApp.onCreate
 * as the system would at launch. Call stop() after the test.
 */
public final class AppProcess {

    public static final String PACKAGE = "com.alnonix.homeos.zzyzn";
    private static Process helper;

    private AppProcess() {
    }

    /** Gives myPid() the helper's pid and starts the app (MyApp.onCreate). */
    public static MyApp start() throws IOException {
        if (helper == null || !helper.isAlive()) {
            helper = new ProcessBuilder("bash", "-c", "exec -a " + PACKAGE + " cat").start();
            // until bash has exec'd, the cmdline is still bash's own
            Path cmdline = Paths.get("/proc/" + helper.pid() + "/cmdline");
            long end = System.currentTimeMillis() + 10000;
            while (!new String(Files.readAllBytes(cmdline), StandardCharsets.UTF_8).trim().equals(PACKAGE)) {
                if (System.currentTimeMillis() > end) throw new IOException("helper process not renamed");
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        ShadowProcess.setPid((int) helper.pid());
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    /** Clears the app's preferences (a fresh install). */
    public static void clearPreferences() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    public static void stop() {
        if (helper != null) {
            helper.destroy();
            helper = null;
        }
    }
}
