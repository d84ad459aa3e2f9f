/*
 * Checks that go through RsUtil.check, so they throw in debug builds and only log in release
 * builds.
 */
package rs.lib.util;

import android.os.Looper;

public class Assert {
    public static void assertNotNull(Object value, String message) {
        RsUtil.check(value != null, message);
    }

    public static void assertNull(Object value, String message) {
        RsUtil.check(value == null, message);
    }

    public static void assertMainThread() {
        // Compares loopers, so a background thread that has its own Looper still fails.
        RsUtil.check(Looper.myLooper() == Looper.getMainLooper(), "Not a main thread");
    }
}
