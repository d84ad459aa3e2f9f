/*
 * Keeps one Firebase app index entry and one "view" user action in step with the selected
 * location. start subscribes to the location manager's change signal and indexes right away. Each
 * change runs updateIndex, which ends the previous action, builds a document for the resolved
 * location and starts a new view action for it. indexedId and indexAction hold what is currently
 * indexed and open. stop unsubscribes and ends the open action.
 */
package yo.activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.appindexing.builders.Indexables;

import rs.lib.Logger;
import rs.lib.RsSystem;
import rs.lib.event.EventListener;
import rs.lib.locale.Translator;

import yo.host.YoHost;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

/**
 * Synchronizes Google Firebase app indexing (integration with Google search)
 * with current location selection. It creates Google App Indexing API request.
 *
 * For the home location the default title and url are used.
 */
class AppIndexingController {
	/**
	 * Resolved id last indexed. When the id has not changed, updateIndex returns early, so
	 * repeated change events do nothing.
	 */
	private String indexedId;
	/**
	 * View action started for indexedId, or null when none is open. At most one is open because
	 * updateIndex ends the old one before starting another.
	 */
	private Action indexAction;
	private final MainFragment fragment;

	public AppIndexingController(MainFragment fragment) {
		this.fragment = fragment;
	}

	private EventListener locationListener = new EventListener() {
		@Override
		public void onEvent(Object value) {
			updateIndex();
		}
	};

	public void start() {
		YoHost.getInstance().getModel().getLocationManager().onChange.add(locationListener);
		updateIndex();
	}

	public void stop() {
		YoHost.getInstance().getModel().getLocationManager().onChange.remove(locationListener);
		if (indexAction != null) {
			endIndexAction();
		}
	}

	private void updateIndex() {
		//protect if not main thread
		if(Thread.currentThread() != RsSystem.getInstance().mainThreadController.getThread()) throw new RuntimeException("Not a main thread");

		LocationManager locationManager = YoHost.getInstance().getModel().getLocationManager();
		String selectedId = locationManager.getSelectedId();
		// The early-return comparison uses the resolved id, while the home test below uses the raw
		// selected id.
		String locationId = locationManager.resolveId(selectedId);
		if (rs.lib.util.RsUtil.equal(indexedId, locationId)) return;

		if (indexAction != null) {
			FirebaseUserActions.getInstance().end(indexAction);
			indexAction = null;
		}
		indexedId = locationId;
		String title = Translator.translate("Weather");
		String url = "http://weather.example/weather.php";

	// Home selection or no resolved id keeps the translated "Weather" title and the base url. Any
	// other id appends its formatted title, and the url gets a query; for example, id 42 adds
	// "?location_id=42".
	if (locationId == null || Location.ID_HOME.equals(selectedId)) {
			//use default title and url
		} else {
			LocationInfo info = LocationInfoCollection.geti().get(locationId);
			// Without location info, no document is updated and no action is started, so
			// indexAction stays null.
			if (info == null) {
				Logger.warning("info missing for locationId=" + locationId + ", skipped");
				return;
			}
			title = title + " " + info.formatTitle();
			url = url + "?location_id=" + locationId;
		}

		Indexable document = Indexables.digitalDocumentBuilder()
				.setName(title)
				.setUrl(url)
				.build();

		// The index update runs asynchronously and only a failure is logged. The view action below
		// starts without waiting for the update.
		Task<Void> task = FirebaseAppIndex.getInstance().update(document);
		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
			}
		});

		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				Logger.warning("App Indexing API: Failed to add note to index. " + e.getMessage());
			}
		});

		// record an action
		indexAction = Actions.newView(title, url);

		FirebaseUserActions.getInstance().start(indexAction);
	}

	/**
	 * Ends the open action and clears it, so the next updateIndex starts from no open action.
	 */
	private void endIndexAction() {
		if (indexAction == null) {
			Logger.error("indexAction is null");
			return;
		}
		FirebaseUserActions.getInstance().end(indexAction);
		indexAction = null;
	}

	public void release() {

	}
}
