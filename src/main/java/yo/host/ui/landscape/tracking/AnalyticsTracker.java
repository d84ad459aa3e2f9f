/*
 * Logs the named event, with no parameters, through the library context's analytics.
 */
package yo.host.ui.landscape.tracking;

import android.os.Bundle;

import rs.lib.LibContext;

public class AnalyticsTracker {
    public void track(String event) {
        LibContext.getInstance().analytics.logEvent(event, new Bundle());
    }
}
