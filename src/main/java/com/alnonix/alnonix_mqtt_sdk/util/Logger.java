/*
 * Writes log lines through one swappable Backend: the static shortcuts use DEFAULT_TAG, tag and
 * lineNumber return Printers with their own tag, and each Printer formats its message, appends any
 * stack trace or pretty-prints JSON before handing one string to the backend. The backend is read
 * at each write, so setBackend also affects Printers created earlier.
 */
package com.alnonix.alnonix_mqtt_sdk.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Log helper of the SDK and the app: printf-style messages, throwables and pretty-printed JSON,
 * written through a pluggable {@link Backend} (android.util.Log by default).
 */
public class Logger {

    public static final String DEFAULT_TAG = "Logger";

    /**
     * Where the lines go. The default writes to android.util.Log.
     */
    public interface Backend {
        void log(int priority, String tag, String message);
    }

    /**
     * volatile so a backend set on one thread is seen by logging on others; the default forwards
     * priority, tag and message unchanged to Log.println.
     */
    private static volatile Backend sBackend = new Backend() {
        @Override
        public void log(int priority, String tag, String message) {
            Log.println(priority, tag, message);
        }
    };

    public static void setBackend(Backend backend) {
        sBackend = backend;
    }

    /**
     * Creates a new Printer on each call; a Printer holds only its tag.
     */
    public static Printer tag(String tag) {
        return new Printer(tag);
    }

    /**
     * A printer whose tag is the calling class and line.
     */
    public static Printer lineNumber() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String tag = DEFAULT_TAG;
        if (trace.length > 1) {
            String cls = trace[1].getClassName();
            tag = cls.substring(cls.lastIndexOf('.') + 1) + ":" + trace[1].getLineNumber();
        }
        return new Printer(tag);
    }

    public static void d(String message, Object... args) {
        tag(DEFAULT_TAG).d(message, args);
    }

    public static void d(Throwable throwable, String message, Object... args) {
        tag(DEFAULT_TAG).d(throwable, message, args);
    }

    public static void e(String message, Object... args) {
        tag(DEFAULT_TAG).e(message, args);
    }

    public static void e(Throwable throwable) {
        tag(DEFAULT_TAG).e(throwable);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        tag(DEFAULT_TAG).e(throwable, message, args);
    }

    public static void json(int priority, String json) {
        tag(DEFAULT_TAG).json(priority, json);
    }

    public static class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        public void d(String message, Object... args) {
            log(Log.DEBUG, null, message, args);
        }

        public void d(Throwable throwable, String message, Object... args) {
            log(Log.DEBUG, throwable, message, args);
        }

        public void e(String message, Object... args) {
            log(Log.ERROR, null, message, args);
        }

        public void e(Throwable throwable) {
            log(Log.ERROR, throwable, null);
        }

        public void e(Throwable throwable, String message, Object... args) {
            log(Log.ERROR, throwable, message, args);
        }

        public void json(String json) {
            json(Log.DEBUG, json);
        }

        public void json(int priority, String json) {
            String text = json;
            try {
                // A null input becomes empty here, matches neither branch, and String.valueOf
                // below prints it as null.
                String trimmed = json == null ? "" : json.trim();
                if (trimmed.startsWith("{")) {
                    // Indents by two spaces, so {"a":1} becomes a multi-line object; text that
                    // fails to parse keeps its original form.
                    text = new JSONObject(trimmed).toString(2);
                } else if (trimmed.startsWith("[")) {
                    text = new JSONArray(trimmed).toString(2);
                }
            } catch (Exception e) {
                // not JSON: print as it is
            }
            sBackend.log(priority, tag, String.valueOf(text));
        }

        private void log(int priority, Throwable throwable, String message, Object... args) {
            String text = message;
            // Formatting happens only when arguments are given, so a message like 100% with no
            // args prints as it is, and a pattern that String.format rejects falls back to the raw
            // message.
            if (message != null && args != null && args.length > 0) {
                try {
                    text = String.format(message, args);
                } catch (Exception e) {
                    text = message;
                }
            }
            if (throwable != null) {
                String trace = Log.getStackTraceString(throwable);
                // The stack trace goes on new lines after the message; with no message, as from
                // e(Throwable), only the trace is printed.
                text = text == null ? trace : text + "\n" + trace;
            }
            sBackend.log(priority, tag, String.valueOf(text));
        }
    }
}
