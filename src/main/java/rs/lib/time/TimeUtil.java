/*
 * Returns the wall-clock time in milliseconds since the epoch.
 */
package rs.lib.time;

public class TimeUtil {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
