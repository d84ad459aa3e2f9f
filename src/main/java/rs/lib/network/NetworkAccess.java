/*
 * A process-wide switch that code can set and read; it starts unlocked.
 */
package rs.lib.network;

public class NetworkAccess {
    private static boolean locked;

    public static void setLocked(boolean value) {
        locked = value;
    }

    public static boolean isLocked() {
        return locked;
    }
}
