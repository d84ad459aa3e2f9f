/*
 * At process start, hands the application context, the device and the display density to the
 * library, then builds the host, which makes itself the instance Host.geti() returns.
 */
package yo.app;

import android.app.Application;

import rs.lib.Device;
import rs.lib.DisplayInfo;
import rs.lib.Library;
import yo.host.YoHost;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Library.getInstance().setContext(this);
        Device.init(this);
        DisplayInfo.init(getResources().getDisplayMetrics().density);
        new YoHost(this);
    }
}
