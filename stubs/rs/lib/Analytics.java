// Stand-in for the analytics service, which is not rebuilt: it logs each event and user property
// and keeps them in memory.
package rs.lib;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {
    public final List<String> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();

    public void logEvent(String name, Bundle params) {
        Logger.log("analytics event " + name + " " + params);
        events.add(name);
    }

    public void setUserProperty(String name, String value) {
        Logger.log("analytics user property " + name + "=" + value);
        userProperties.put(name, value);
    }
}
