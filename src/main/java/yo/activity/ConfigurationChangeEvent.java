/*
 * Carries the new Configuration to listeners.
 */
package yo.activity;

import android.content.res.Configuration;

import rs.lib.event.Event;

public class ConfigurationChangeEvent extends Event {
    public final Configuration configuration;

    public ConfigurationChangeEvent(Configuration configuration) {
        this.configuration = configuration;
    }
}
