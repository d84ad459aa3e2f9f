/*
 * Runs the flows for creating and editing photo landscapes: opening the gallery or camera, sending
 * a photo to the editor, opening a stored landscape in the editor, and handling each returned
 * activity result. The caller injects the landscape selection, analytics tracker and shared
 * LiveData channels through setters. The controller then asks the screen to navigate, request
 * permissions or show messages by posting to those channels. Results arrive through
 * onActivityResult, keyed by the same numbers it uses as navigation actions. A finished edit drops
 * the old thumbnail and is published through getSelectedLandscape.
 */
package yo.host.ui.landscape.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import rs.lib.LibContext;
import rs.lib.android.util.PermissionUtil;
import rs.lib.event.Signal;
import rs.lib.locale.Translations;

import yo.app.PermissionListener;
import yo.host.stats.data.Analytics;
import yo.host.stats.data.ExtraParams;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.LandscapeSelection;
import yo.host.ui.landscape.tracking.AnalyticsTracker;
import yo.host.ui.landscape.viewmodel.SingleLiveEvent;
import yo.host.ui.landscape.viewmodel.state.Message;
import yo.host.ui.landscape.viewmodel.state.NavigationRequest;
import yo.host.ui.landscape.viewmodel.state.PermissionRequest;
import yo.host.ui.landscape.viewmodel.state.edit.LandscapeEdit;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.skyeraser.core.LandscapeFileHelper;

public class CreateLandscapeController {
	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState, so the photo target,
	 * edited id and discovery flag survive activity recreation.
	 */
	private static final String EXTRA_PHOTO_FILE_URI = "extra_photo_file_uri";
	private static final String EXTRA_EDITED_LANDSCAPE_ID = "extra_edited_landscape_id";
	private static final String EXTRA_GALLERY_AND_CAMERA_BUTTONS_DISCOVERY = "extra_gallery_and_camera_buttons_discovery";

	/**
	 * Dispatched only after the storage permission is granted and the photo picker has been
	 * opened.
	 */
	public Signal<Object> permissionSignal = new Signal<>();
	private LandscapeSelection landscape;
	private Picasso picasso;
	private AnalyticsTracker analytics;
	private MutableLiveData<Message> messages;
	private MutableLiveData<PermissionRequest> permissionRequests;
	private MutableLiveData<NavigationRequest> navigationRequests;
	/**
	 * The controller's own discovery flag, seeded from the selection in setLandscape and cleared
	 * after a photo is picked or shot; it goes to the editor as an extra, while the selection's
	 * flag decides whether discovery analytics are logged.
	 */
	private boolean discoveryShown;
	/**
	 * Target of the camera capture, set in onOpenCamera and read in onCameraResult; it is saved
	 * with instance state because the activity can be recreated while the camera app is in front.
	 */
	private Uri photoUri;
	/**
	 * Id of the landscape last sent to the editor, read back by onLandscapeEdited to pick whose
	 * thumbnail to drop.
	 */
	private String editedLandscapeId;
	private final Context context;
	/**
	 * Posted once per finished landscape update in onLandscapeUpdated; outside code only sees it
	 * as read-only LiveData.
	 */
	private MutableLiveData<LandscapeEdit> selectedLandscape = new SingleLiveEvent<>();

	public CreateLandscapeController(Context context) {
		this.context = context;
		picasso = Picasso.get();
	}

	/**
	 * Codes 2 and 3 are camera and gallery results, 5 and 7 are editor results, and 8 and 9 are
	 * landscape updates; any other code is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		rs.lib.Lib.log("CreateLandscapeController", "onActivityResult: request=%d, result=%d, %s", requestCode, resultCode, data);
		switch (requestCode) {
			case 2:
				onCameraResult(resultCode, data);
				break;
			case 3:
				onPhotoPicked(resultCode, data);
				break;
			case 5:
			case 7:
				onLandscapeEdited(resultCode, data);
				break;
			case 8:
			case 9:
				onLandscapeUpdated(requestCode, resultCode, data);
				break;
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		rs.lib.Lib.log("CreateLandscapeController", "onRestoreInstanceState");
		// Each value is restored only when its key is present, so a value missing from the bundle
		// leaves the field untouched.
		if (savedInstanceState.containsKey(EXTRA_PHOTO_FILE_URI)) {
            this.photoUri = savedInstanceState.getParcelable(EXTRA_PHOTO_FILE_URI);
		}
		if (savedInstanceState.containsKey(EXTRA_EDITED_LANDSCAPE_ID)) {
            this.editedLandscapeId = savedInstanceState.getString(EXTRA_EDITED_LANDSCAPE_ID, null);
		}
		// Falls back to false when the key was never saved.
		this.discoveryShown = savedInstanceState.getBoolean(EXTRA_GALLERY_AND_CAMERA_BUTTONS_DISCOVERY, false);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		rs.lib.Lib.log("CreateLandscapeController", "onSaveInstanceState");
        if (this.photoUri != null) {
            savedInstanceState.putParcelable(EXTRA_PHOTO_FILE_URI, this.photoUri);
		}
        if (this.editedLandscapeId != null) {
            savedInstanceState.putString(EXTRA_EDITED_LANDSCAPE_ID, this.editedLandscapeId);
		}
        savedInstanceState.putBoolean(EXTRA_GALLERY_AND_CAMERA_BUTTONS_DISCOVERY, this.discoveryShown);
	}

	public void onBrowseForPhoto() {
		rs.lib.Lib.log("CreateLandscapeController", "onBrowseForPhoto");
		// Under scoped storage no runtime permission is checked and the picker opens directly.
		if (!rs.lib.Lib.isScopedStorage && !PermissionUtil.isGranted(this.context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestStoragePermission();
			return;
		}
        openPhotoPicker();
	}

	public void onLandscapeSelected(LandscapeItem item) {
		// Tapping the landscape that is already selected opens it for editing with action 8; any
		// other item is sent with action 7, and its id is recorded.
		if (landscape.getSelectedLandscapeId() != null && item.id.equals(landscape.getSelectedLandscapeId())) {
            launchEditor();
		} else {
            sendRequest(item.id, 7);
		}
	}

	public void onEditClicked() {
        launchEditor();
	}

	private void launchEditor() {
		// The null check after the assertion keeps a null id from reaching sendRequest, whatever
		// the assertion does.
		rs.lib.util.Assert.assertNotNull(landscape.getSelectedLandscapeId(), "Selected landscape null");
		if (landscape.getSelectedLandscapeId() == null) {
			return;
		}
        sendRequest(landscape.getSelectedLandscapeId(), 8);
	}

	private void sendRequest(String landscapeId, int action) {
        // Records the id before navigating, so the result handlers can tell which landscape was
        // edited.
        this.editedLandscapeId = landscapeId;
		NavigationRequest request = new NavigationRequest();
		request.action = action;
		// The landscape id itself travels as the request URI, not as a file path.
		request.uri = Uri.parse(landscapeId);
        this.navigationRequests.setValue(request);
	}

	private void requestStoragePermission() {
		PermissionRequest request = new PermissionRequest();
		request.listener = new PermissionListener() {
			@Override
			public void onPermissionResult(int[] accepted) {
				// An empty result array is ignored; only a grant of the first requested permission
				// opens the picker and fires permissionSignal.
				if (accepted.length == 0) return;
                if (accepted[0] != PackageManager.PERMISSION_GRANTED) return;
                openPhotoPicker();
                permissionSignal.dispatch();
			}
		};
		request.showRationale = true;
		request.permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		request.requestCode = 123;
		request.message = Translations.get("A permission required to open files");
        this.permissionRequests.setValue(request);
	}

	private void openPhotoPicker() {
		NavigationRequest request = new NavigationRequest();
		request.action = 3;
        this.navigationRequests.setValue(request);
	}

	private void onPhotoPicked(int resultCode, Intent data) {
		// Discovery analytics are logged before the result is checked, so a cancelled pick is
		// counted too.
		if (landscape.discoveryShown) {
			LibContext.getInstance().analytics.logEvent("lo_discovery_photo_selected", new Bundle());
		}
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (data == null) {
			return;
		}
        // A gallery photo is neither flagged for source removal nor marked as a camera photo.
        openPhotoInEditor(data.getData(), false, false);

        this.discoveryShown = false;
	}

	private void onLandscapeEdited(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (data == null || data.getData() == null) {
			return;
		}
		// Thumbnails are only dropped when the editor reports that changes were made.
		if (!data.getBooleanExtra("extra_has_changes", false)) {
			return;
		}
		String landscapeId = this.editedLandscapeId;
		if (landscapeId != null) {
			String editedId = data.getData().toString();
			// The stored id wins whenever it differs: if the stored id is "a" and the result URI
			// is "b", the thumbnail of "a" is deleted.
			if (!editedId.equals(landscapeId)) {
				editedId = landscapeId;
			}
            deleteLandscapeFile(editedId);
		}
        // Tracked on every changed result, even when no id was stored.
        analytics.track("author");
	}

	private void onLandscapeUpdated(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Only results that carry the updated flag go on to analytics, thumbnail removal and
		// publishing.
		if (!data.getBooleanExtra("param_landscape_updated", false)) {
			return;
		}
		Analytics.onPhotoLandscapeMade();
		LibContext.getInstance().analytics.setUserProperty("photo_landscape_made", "true");
		applyExtraParams(data);
		String editedLandscapeId = data.getData().toString();
		LandscapeInfo landscapeInfo = LandscapeInfoCollection.geti().get(editedLandscapeId);
		String currentLandscapeId = landscape.getSelectedLandscapeId();
		// True when the returned id is not in the collection yet but a different landscape is
		// selected: for a returned "new" and a selected "old" it is true, so the thumbnail of
		// "old" is deleted below.
		boolean theFirstLandscapeMade = landscapeInfo == null && currentLandscapeId != null && editedLandscapeId != null && !currentLandscapeId.equals(editedLandscapeId);
		// An unknown id without a different selection is an error: debug builds throw, others
		// report it and stop before anything is deleted or published.
		if (!theFirstLandscapeMade && landscapeInfo == null) {
			StringBuilder msg = new StringBuilder();
			msg.append("editedLandscapeId=");
			msg.append(editedLandscapeId);
			// The selected id is only added to the report for editor request 8.
			if (requestCode == 8) {
				msg.append("\n");
				msg.append("currentLandscapeId=");
				msg.append(currentLandscapeId);
			}
			String s = msg.toString();
			if (rs.lib.Lib.isDebug) {
				throw new RuntimeException("landscapeInfo null: " + s);
			}
			rs.lib.Lib.reportError("landscapeInfo null", s);
			return;
		}
		String landscapeId = theFirstLandscapeMade ? currentLandscapeId : editedLandscapeId;
        deleteLandscapeFile(landscapeId);
		LandscapeEdit edit = new LandscapeEdit();
		edit.landscapeId = editedLandscapeId;
		// Only the id is published; consumers get no URI.
		edit.uri = null;
        selectedLandscape.setValue(edit);
	}

	private void deleteLandscapeFile(String landscapeId) {
		// Deletes the landscape's thumbnail file and invalidates Picasso's cache for it, so the
		// view does not keep showing the old image.
		LandscapeFileHelper fileHelper = new LandscapeFileHelper(context);
		LandscapeInfo landscapeInfo = LandscapeInfoCollection.geti().get(landscapeId);
		File oldFile = fileHelper.getThumbnailFile(landscapeInfo);
		oldFile.delete();
		picasso.invalidate(oldFile);
	}

	private void applyExtraParams(Intent data) {
		// Returns quietly unless the result carries an extras bundle named "extra_params", which
		// ExtraParams then reads.
		if (data.getExtras() == null) {
			return;
		}
		if (!data.hasExtra("extra_params")) {
			return;
		}
		Bundle extraParams = data.getBundleExtra("extra_params");
		ExtraParams params = new ExtraParams();
		params.apply(extraParams);
	}

	public void onOpenCamera() {
		rs.lib.Lib.log("CreateLandscapeController", "onOpenCamera");
		// Create the File where the photo should go.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From Android N on, the photo file is created through FileUtil and shared as a
			// content URI from the app's FileProvider, because passing file URIs to another app
			// there raises FileUriExposedException.
			File file = createPhotoFile();
			if (file == null) {
                messages.setValue(new Message(Translations.get("Error"), 0));
				return;
			}
            photoUri = FileProvider.getUriForFile(context, "yo.app.fileprovider", file);
		} else {
			// media path to the new entry
			File mediaStorageDir = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES);

            // Before N, a plain file URI in the public Pictures directory is handed to the camera.
            photoUri = Uri.fromFile(new File(mediaStorageDir, buildPhotoName() + ".jpg"));
		}
        // Guard shared by both branches before the camera is launched.
        if (photoUri == null) {
            messages.setValue(new Message(Translations.get("Error"), 0));
			return;
		}
		NavigationRequest request = new NavigationRequest();
		request.action = 2;
        // The URI tells the camera where to write the photo.
        request.uri = photoUri;
        navigationRequests.setValue(request);
	}

	private File createPhotoFile() {
        return yo.skyeraser.util.FileUtil.createFile(context, buildPhotoName(), ".jpg");
	}

	private String buildPhotoName() {
        // The pattern gives eight date digits, an underscore and six time digits, so names differ
        // per second; the result is "camera_landscape_" followed by that stamp.
        String timeId = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return "camera_landscape_" + timeId;
	}

	private void onCameraResult(int resultCode, Intent data) {
		if (landscape.discoveryShown) {
			LibContext.getInstance().analytics.logEvent("lo_discovery_camera_result", new Bundle());
		}
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// Without a stored target there is no photo to open, so the result is dropped.
		if (photoUri == null) {
			return;
		}
		// A camera photo is flagged for source removal and marked as taken with the camera.
		openPhotoInEditor(photoUri, true, true);
        // Clearing the target keeps a later result from reopening the same photo.
        photoUri = null;
        discoveryShown = false;
	}

	public void openPhotoInEditor(Uri uri, boolean removeSource, boolean fromCamera) {
		if (landscape.discoveryShown) {
			LibContext.getInstance().analytics.logEvent("lo_discovery_open_photo_in_se", new Bundle());
		}
		Bundle extras = new Bundle();
		Bundle params = new ExtraParams().toBundle();
		// The extra parameters are added only when ExtraParams yields a bundle.
		if (params != null) {
			extras.putBundle("extra_params", params);
		}
		extras.putBoolean("param_remove_source", removeSource);
		// Uses the controller's discovery flag, not the selection's.
		extras.putBoolean("discovery", discoveryShown);
		extras.putBoolean("extra_is_camera_photo", fromCamera);
		NavigationRequest request = new NavigationRequest();
		request.action = 9;
		request.extras = extras;
		request.uri = uri;
        navigationRequests.setValue(request);
	}

	public void onOpenLandscape(LandscapeItem landscapeItem) {
        // Recorded so that onLandscapeEdited, reached through request 5, knows which landscape was
        // opened.
        editedLandscapeId = landscapeItem.id;
		NavigationRequest request = new NavigationRequest();
		request.action = 5;
		request.uri = Uri.parse(landscapeItem.id);
        navigationRequests.setValue(request);
	}

	public void setAnalytics(AnalyticsTracker analytics) {
		this.analytics = analytics;
	}

	/**
	 * Must be called before any selection, pick or result handler runs, since each of them reads
	 * landscape; it also seeds discoveryShown.
	 */
	public void setLandscape(LandscapeSelection landscape) {
		this.landscape = landscape;
		this.discoveryShown = landscape.discoveryShown;
	}

	/**
	 * The channels are owned by the caller and have to be set before any handler posts to them.
	 */
	public void setPermissionRequests(MutableLiveData<PermissionRequest> permissionRequests) {
		this.permissionRequests = permissionRequests;
	}

	public void setNavigationRequests(MutableLiveData<NavigationRequest> navigationRequests) {
		this.navigationRequests = navigationRequests;
	}

	public void setMessages(MutableLiveData<Message> messages) {
		this.messages = messages;
	}

	public LiveData<LandscapeEdit> getSelectedLandscape() {
		return selectedLandscape;
	}

	public boolean isDiscoveryShown() {
		return discoveryShown;
	}
}
