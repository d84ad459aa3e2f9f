/*
 * Writes to the Android log under a fixed tag or a given one; the formatting helpers pass the text
 * through String.format only when there are arguments.
 */
package rs.lib;

import android.util.Log;

public class Logger {
    private static final String TAG = "yo";
    /**
     * RsUtil.check reads this to choose between throwing and logging.
     */
    public static boolean isDebug = false;

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String message) {
        warning(message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void logWithTag(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logTagged(String tag, String format, Object... args) {
        // logTagged(t, "50%") logs "50%" as it is, while logTagged(t, "%d%%", 50) formats it to
        // "50%".
        logWithTag(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void logFormat(String tag, String format, Object... args) {
        logTagged(tag, format, args);
    }
}
