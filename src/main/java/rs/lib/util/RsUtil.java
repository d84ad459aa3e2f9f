/*
 * Small static helpers: a null-tolerant equality test and a check whose failure depends on the
 * debug flag.
 */
package rs.lib.util;

public class RsUtil {
    public static boolean equal(Object a, Object b) {
        // Two nulls are equal; a null and a non-null value are not.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Debug builds throw when the condition fails, release builds log it.
     */
    public static void check(boolean condition, String message) {
        if (condition) {
            return;
        }
        if (rs.lib.Logger.isDebug) {
            throw new IllegalStateException(message);
        }
        rs.lib.Logger.error(message);
    }
}
