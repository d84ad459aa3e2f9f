/*
 * A process-wide singleton that hands out RsSystem's Analytics object and the application context
 * that Library holds.
 */
package rs.lib;

import android.content.Context;

public class LibContext {
    private static final LibContext instance = new LibContext();
    public final Analytics analytics = RsSystem.getInstance().analytics;

    public static LibContext getInstance() {
        return instance;
    }

    public Context getContext() {
        // Null until Library.setContext has run.
        return Library.getInstance().getContext();
    }
}
