/*
 * Reads the user's alarm notification switch from the app's private preferences, using the context
 * held by Library.
 */
package yo.alarm.lib;

import android.content.Context;

import rs.lib.Library;

public class AlarmSupport {
    /**
     * The user's setting that turns the alarm notification off; off by default.
     */
    public static boolean isNotificationDisabled() {
        // Needs Library.setContext to have run; otherwise getContext is null.
        return Library.getInstance().getContext().getSharedPreferences("alarm_options", Context.MODE_PRIVATE).getBoolean("notification_disabled", false);
    }
}
