/*
 * Drives CreateLandscapeController through a picked photo, a camera capture, a landscape update
 * and a permission-gated photo browse. Instead of touching views, it collects the controller's
 * navigation and permission requests in MutableLiveData and reads the latest value. Request and
 * action codes 2, 3, 7, 8 and 9 appear as raw numbers that the controller must emit.
 */
package yo.host.ui.landscape.controller;

import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import androidx.lifecycle.MutableLiveData;
import com.squareup.picasso.PicassoProvider;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import rs.lib.Lib;
import yo.host.ui.landscape.*;
import yo.host.ui.landscape.tracking.AnalyticsTracker;
import yo.host.ui.landscape.viewmodel.state.*;
import yo.lib.gl.stage.landscape.*;
import yo.skyeraser.core.LandscapeFileHelper;

@RunWith(RobolectricTestRunner.class)
public class CreateLandscapeControllerTest {
    private final MutableLiveData<NavigationRequest> nav = new MutableLiveData<>();
    private final MutableLiveData<PermissionRequest> perms = new MutableLiveData<>();

    private CreateLandscapeController start(String id) {
        // Registers the Picasso provider under the app's authority before the controller is
        // created.
        Robolectric.setupContentProvider(PicassoProvider.class, "yo.app.com.squareup.picasso");
        CreateLandscapeController c = new CreateLandscapeController(RuntimeEnvironment.getApplication());
        c.setLandscape(new LandscapeSelection(id));
        c.setNavigationRequests(nav);
        c.setPermissionRequests(perms);
        c.setMessages(new MutableLiveData<>());
        c.setAnalytics(new AnalyticsTracker());
        return c;
    }

    private void assertEditor(Uri uri, boolean camera) {
        NavigationRequest r = nav.getValue();
        assertEquals(9, r.action);
        assertEquals(uri, r.uri);
        // Each default is the opposite of the expected value, so an extra that is missing fails
        // the check.
        assertEquals(camera, r.extras.getBoolean("param_remove_source", !camera));
        assertEquals(camera, r.extras.getBoolean("extra_is_camera_photo", !camera));
    }

    @Test
    public void pickedOrCapturedPhotoOpensEditor() {
        CreateLandscapeController c = start(null);
        Uri photo = Uri.parse("content://media/external/images/media/1");
        c.onActivityResult(3, RESULT_OK, new Intent().setData(photo));
        assertEditor(photo, false);
        c.onOpenCamera();
        // The URI from the camera navigation request is the one later expected in the editor
        // request.
        Uri camera = nav.getValue().uri;
        assertEquals(2, nav.getValue().action);
        assertEquals("yo.app.fileprovider", camera.getAuthority());
        // The camera result carries no data; the controller must fall back to the URI it created
        // for the capture.
        c.onActivityResult(2, RESULT_OK, null);
        assertEditor(camera, true);
    }

    @Test
    public void updatedLandscapeDropsThumbnailAndEmitsEdit() throws Exception {
        LandscapeInfo info = new LandscapeInfo("file:///landscapes/my/updated.yla");
        LandscapeInfoCollection.geti().put(info);
        File thumb = new LandscapeFileHelper(RuntimeEnvironment.getApplication()).getThumbnailFile(info);
        thumb.getParentFile().mkdirs();
        // A real thumbnail file must exist, so its removal after the update can be observed.
        assertTrue(thumb.createNewFile());
        CreateLandscapeController c = start(info.id);
        c.onLandscapeSelected(new LandscapeItem("other"));
        // Choosing a different landscape gives action 7, choosing the current one gives 8.
        assertEquals(7, nav.getValue().action);
        c.onLandscapeSelected(new LandscapeItem(info.id));
        assertEquals(8, nav.getValue().action);
        c.onActivityResult(8, RESULT_OK, new Intent().setData(Uri.parse(info.id)).putExtra("param_landscape_updated", true));
        // The updated flag in the result must make the controller delete the cached thumbnail.
        assertFalse(thumb.exists());
        assertEquals(info.id, c.getSelectedLandscape().getValue().landscapeId);
    }

    @Test
    public void browsingWithoutScopedStorageAsksPermissionFirst() {
        boolean scoped = Lib.isScopedStorage;
        Lib.isScopedStorage = false;
        // Restored in finally because Lib.isScopedStorage is static; the permission request is
        // made during onBrowseForPhoto, so the flag is only needed then.
        try {
            start(null).onBrowseForPhoto();
        } finally {
            Lib.isScopedStorage = scoped;
        }
        assertNull(nav.getValue());
        // A denied result must not navigate; only a later grant opens the photo browser with
        // action 3.
        perms.getValue().listener.onPermissionResult(new int[]{PERMISSION_DENIED});
        assertNull(nav.getValue());
        perms.getValue().listener.onPermissionResult(new int[]{PERMISSION_GRANTED});
        assertEquals(3, nav.getValue().action);
    }
}
