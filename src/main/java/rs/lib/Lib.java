/*
 * Static logging calls that forward to Logger, plus two flags set once when the class loads.
 */
package rs.lib;

import android.os.Build;
import android.util.Log;

public class Lib {
    /**
     * Copied at class load, so a later change to Logger.isDebug does not reach this field.
     */
    public static boolean isDebug = Logger.isDebug;
    /**
     * Android 10 and later give apps scoped storage only.
     */
    public static boolean isScopedStorage = Build.VERSION.SDK_INT >= 29;

    public static void log(String tag, String format, Object... args) {
        // Arguments are formatted only when present, so a lone format string is logged as it is.
        Logger.logTagged(tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        Logger.logTagged(tag, format, args);
    }

    public static void logError(String message, Throwable e) {
        Log.e(message, e.getMessage(), e);
    }

    public static void reportError(String message, String details) {
        Logger.error(message + ": " + details);
    }
}
