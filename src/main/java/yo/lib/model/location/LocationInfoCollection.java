/*
 * One shared map from location id to info: put replaces an entry with the same id, and get returns
 * null for an id never put.
 */
package yo.lib.model.location;

import java.util.HashMap;
import java.util.Map;

public class LocationInfoCollection {
    private static final LocationInfoCollection instance = new LocationInfoCollection();
    private final Map<String, LocationInfo> infos = new HashMap<>();

    public static LocationInfoCollection geti() {
        return instance;
    }

    public LocationInfo get(String id) {
        return infos.get(id);
    }

    public void put(LocationInfo info) {
        infos.put(info.id, info);
    }
}
