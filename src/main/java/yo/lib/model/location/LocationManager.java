/*
 * Tracks the selected location, starting with the home alias, and signals each change on onChange;
 * resolveId maps the alias through homeId, so it yields null while homeId is unset. It also stores
 * a transient weather radius without checks.
 */
package yo.lib.model.location;

import rs.lib.event.Signal;
import rs.lib.util.RsUtil;

public class LocationManager {
    public final Signal<Object> onChange = new Signal<>();
    /**
     * The id of the home location, null until it is known.
     */
    public String homeId;
    private String selectedId = Location.ID_HOME;
    private long transientWeatherRadiusMeters;

    public String getSelectedId() {
        return selectedId;
    }

    /**
     * Dispatches onChange when the selection changes.
     */
    public void selectLocation(String id) {
        // Selecting the current id again dispatches nothing.
        if (RsUtil.equal(selectedId, id)) {
            return;
        }
        selectedId = id;
        onChange.dispatch(null);
    }

    /**
     * Turns Location.ID_HOME into the home location's id; other ids stay as they are.
     */
    public String resolveId(String id) {
        return Location.ID_HOME.equals(id) ? homeId : id;
    }

    public void setTransientWeatherRadiusMeters(long meters) {
        transientWeatherRadiusMeters = meters;
    }

    public long getTransientWeatherRadiusMeters() {
        return transientWeatherRadiusMeters;
    }
}
