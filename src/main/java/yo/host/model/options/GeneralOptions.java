/*
 * Reads and writes general settings in the private general_options preferences file, opened from
 * the library context on each call.
 */
package yo.host.model.options;

import android.content.Context;
import android.content.SharedPreferences;

import rs.lib.Library;

public class GeneralOptions {
    private static SharedPreferences getPreferences() {
        return Library.getInstance().getContext().getSharedPreferences("general_options", Context.MODE_PRIVATE);
    }

    public static long getRemoteConfigFetchTime() {
        // 0 comes back when no fetch time has been stored.
        return getPreferences().getLong("remote_config_fetch_time", 0);
    }

    public static void setRemoteConfigFetchTime(long time) {
        getPreferences().edit().putLong("remote_config_fetch_time", time).apply();
    }
}
