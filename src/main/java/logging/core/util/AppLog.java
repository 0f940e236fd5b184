package logging.core.util;

import android.content.Context;
import android.util.Log;

import com.jalnelix.sdk.core.JalnelixSDKManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The intercom SDK's logger. Lines go to logcat; debug lines only while debugEnabled
 * (JalnelixSDKManager.setDebug). FileLog, nested here, also keeps them in a file once
 * initialised.
 */
public class AppLog {

    private static final String DEFAULT_TAG = "JalnelixSDK";

    /**
     * Set by JalnelixSDKManager.setDebug. Debug lines and the SIP engine's own log need it.
     */
    public static boolean debugEnabled = false;

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
            FileLog.write("D", tag, msg);
        }
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        FileLog.write("I", tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        FileLog.write("W", tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        FileLog.write("E", tag, msg);
    }

    /**
     * Plain output, whatever the debug switch says.
     */
    public static void print(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * The log file: files/jalnelix/sdk.log of the app the SDK was initialised with. Lines are
     * appended only after init().
     */
    public static class FileLog {

        private static File file;

        public static synchronized void init() {
            Context context = JalnelixSDKManager.getAppContext();
            File dir = new File(context.getFilesDir(), "jalnelix");
            if (!dir.exists() && !dir.mkdirs()) {
                Log.w(DEFAULT_TAG, "can't create " + dir);
                return;
            }
            file = new File(dir, "sdk.log");
        }

        public static void log(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
            write("I", tag, msg);
        }

        static synchronized void write(String level, String tag, String msg) {
            if (file == null) {
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w(DEFAULT_TAG, "log file: " + e.getMessage());
            }
        }
    }
}
