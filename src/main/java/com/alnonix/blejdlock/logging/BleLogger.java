/*
 * Logging helper for the BLE lock code that writes to Android's Log through one lazily created
 * BleLogTree. Callers either set a one-shot tag with tag(...) and then log, or call error(...),
 * whose tag is then taken from the calling class found on the stack. Output happens only at ASSERT
 * priority or while JDLockBleApi.debug is true, and long messages are printed in chunks.
 */
package com.alnonix.blejdlock.logging;

import android.os.Build;
import android.util.Log;

import com.alnonix.blejdlock.JDLockBleApi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content: 日志工具
 */
public class BleLogger {

    private static BleLogTree tree;

    private static BleLogTree getTree() {
        if (tree == null)
            tree = new BleLogTree();
        return tree;
    }

    public static BleLogTree tag(String tag) {
        BleLogTree tree = getTree();
        tree.tag(tag);
        return tree;
    }

    public static void error(Throwable t, String message, Object... args) {
        getTree().error(t, message, args);
    }

    public static class BleLogTree {

        private static final Pattern anonymousSuffixPattern = Pattern.compile("(\\$\\d+)+$");
        /**
         * Set by tag(...) and removed by the first resolveTag that reads it, so a tag covers only
         * one log call on this thread.
         */
        private final ThreadLocal<String> explicitTag = new ThreadLocal<>();
        private final ThreadLocal<String> frameSkip = new ThreadLocal<>();

        private String resolveTag() {
            String tag = explicitTag.get();
            if (tag != null) {
                explicitTag.remove();
                return tag;
            }
            // The frames are resolveTag, log, BleLogTree.error and BleLogger.error, so index 4 is
            // the code that called BleLogger.error; when frameSkip holds a value, one frame fewer
            // is skipped.
            int skip = frameSkip.get() != null ? 3 : 4;
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            if (stackTrace.length >= 5) {
                String className = stackTrace[skip].getClassName();
                Matcher m = anonymousSuffixPattern.matcher(className);
                // Strips anonymous-class suffixes: com.a.Foo$1$2 becomes com.a.Foo and the tag
                // Foo, while a named inner class such as Foo$Bar keeps its suffix.
                if (m.find()) {
                    className = m.replaceAll("");
                }

                tag = className.substring(className.lastIndexOf('.') + 1);
                // Below API 24, tags are cut to 23 characters, the length limit Android applied to
                // log tags on those versions.
                if (tag.length() > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    tag = tag.substring(0, 23);
                }
                return tag;
            }
            throw new IllegalStateException("Didn't have enough elements. Are you using proguard?");
        }

        private String getStackTraceString(Throwable t) {
            StringWriter sw = new StringWriter(256);
            PrintWriter pw = new PrintWriter(sw, false);
            t.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }

        private void printChunked(int priority, String tag, String message) {
            if (message.length() < 4000) {
                Log.println(priority, tag, message);
            } else {
                // Split long messages at line breaks into pieces of at most 4000 chars
                if (message.length() > 16000)
                    message = message.substring(0, 15999);
                int chunkCount = message.length();
                // Each pass prints from i up to the next newline in pieces of at most 4000 chars,
                // and the loop's i++ then steps over that newline; 9000 chars with no newline
                // print as 4000, 4000 and 1000.
                for (int i = 0; i < chunkCount; i++) {
                    int max = chunkCount;
                    int newline = message.indexOf('\n', i);
                    newline = newline != -1 ? newline : max;
                    do {
                        int end = Math.min(newline, i + 4000);
                        Log.println(priority, tag, message.substring(i, end));
                        i = end;
                    } while (i < newline);
                }
            }
        }

        private void log(int priority, Throwable thr, String message, Object... args) {
            // The tag is resolved before frameSkip is cleared below, because resolveTag reads
            // frameSkip to choose its stack frame.
            if (priority == Log.ASSERT || JDLockBleApi.debug) {
                String tag = resolveTag();
                String originMsg = frameSkip.get();
                if (originMsg != null)
                    frameSkip.remove();
                if (message == null) {
                    if (thr == null) {
                        return;
                    }
                    message = getStackTraceString(thr);
                } else {
                    if (args != null && args.length > 0) {
                        message = String.format(message, args);
                    }
                    if (thr != null) {
                        message += "\n" + getStackTraceString(thr);
                    }
                    if (originMsg != null)
                        message = originMsg + message;
                }

                printChunked(priority, tag, message);
            }
        }

        public void debug(String msg) {
            // The one-element array makes log always run String.format on msg, so a "%s" in the
            // text prints as "null".
            log(Log.DEBUG, null, msg, new Object[]{null});
        }


        public void error(Throwable thr, String message, Object... args) {
            log(Log.ERROR, thr, message, args);
        }

        public BleLogTree tag(String tag) {
            explicitTag.set(tag);
            return this;
        }
    }
}
