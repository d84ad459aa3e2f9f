/*
 * Groups the host's long-lived managers: location and license managers are made with it and the
 * landscape storage is built from the given context. Each getter returns the same instance every
 * time.
 */
package yo.host.model;

import android.content.Context;

import yo.host.ui.landscape.LandscapeStorage;
import yo.lib.model.location.LocationManager;

public class HostModel {
    private final LocationManager locationManager = new LocationManager();
    private final LicenseManager licenseManager = new LicenseManager();
    private final LandscapeStorage landscapeStorage;

    public HostModel(Context context) {
        landscapeStorage = new LandscapeStorage(context);
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public LandscapeStorage getLandscapeStorage() {
        return landscapeStorage;
    }

    public LicenseManager getLicenseManager() {
        return licenseManager;
    }
}
