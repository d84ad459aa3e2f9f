/*
 * Checks that the app's search index and its list of open user actions follow the selected
 * location while the main activity runs. Starting the activity indexes and opens the home weather
 * page. Selecting a known location replaces the open action with a titled, location-specific URL.
 * An unknown id only closes the action, and stopping the activity ends it. The index map and
 * action list come from getInstance() on the app indexing classes and may outlive one test, so the
 * test clears both before it starts.
 */
package yo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.firebase.appindexing.*;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import rs.lib.locale.Translator;
import yo.host.YoHost;
import yo.lib.model.location.*;

@RunWith(RobolectricTestRunner.class)
public class AppIndexingTest {
    private final Map<String, Indexable> index = FirebaseAppIndex.getInstance().index;
    private final List<Action> open = FirebaseUserActions.getInstance().openActions;

    /**
     * Passes only when exactly one action is open, its title and URL match, and the index entry
     * stored under that URL has the same name.
     */
    private void assertOpen(String title, String url) {
        assertEquals(1, open.size());
        assertEquals(title, open.get(0).title);
        assertEquals(url, open.get(0).url);
        assertEquals(title, index.get(url).name);
    }

    @Test
    public void indexFollowsSelectedLocation() {
        index.clear();
        open.clear();
        String weather = Translator.translate("Weather"), url = "http://weather.example/weather.php";
        LocationManager locations = YoHost.getInstance().getModel().getLocationManager();
        locations.homeId = "h3-home";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs work posted to the main looper, so the first index and open calls have happened
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertOpen(weather, url);
        LocationInfoCollection.geti().put(new LocationInfo("h3-42", "Oslo"));
        locations.selectLocation("h3-42");
        assertOpen(weather + " Oslo", url + "?location_id=h3-42");
        // Two entries, home and Oslo: selecting a location adds to the index rather than replacing
        // the earlier entry.
        assertEquals(2, index.size());
        locations.selectLocation("h3-unknown");
        // An id missing from LocationInfoCollection adds no entry, yet the previous action is
        // still closed.
        assertEquals(2, index.size());
        assertTrue(open.isEmpty());
        locations.selectLocation(Location.ID_HOME);
        assertOpen(weather, url);
        // Pausing and stopping the activity closes the open action without opening a new one.
        controller.pause().stop();
        assertTrue(open.isEmpty());
        controller.destroy();
    }
}
