/*
 * A process-wide holder of the application context, which setContext fills and getContext reads.
 */
package rs.lib;

import android.content.Context;

public class Library {
    private static final Library instance = new Library();
    private Context context;

    public static Library getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Keeps the application context rather than the given one, so an Activity passed here is
        // not held.
        this.context = context.getApplicationContext();
    }
}
