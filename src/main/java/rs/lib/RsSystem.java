/*
 * A singleton created at class load that holds the main thread's Looper and the one Analytics
 * object, which LibContext also hands out.
 */
package rs.lib;

import android.os.Looper;

public class RsSystem {
    private static final RsSystem instance = new RsSystem();
    public final Looper mainThreadController = Looper.getMainLooper();
    public final Analytics analytics = new Analytics();

    public static RsSystem getInstance() {
        return instance;
    }
}
