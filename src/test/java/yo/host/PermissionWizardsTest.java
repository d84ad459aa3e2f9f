/*
 * Exercises the location and storage permission wizards inside a running MainActivity, pressing
 * dialog buttons and feeding permission or picker results by hand. The location wizard reports
 * results through changeEvent: a granted request gives 1, a denied background permission followed
 * by the negative button gives 2, and a later positive button that opens app settings gives 3. The
 * storage wizard emits CANCELLED or OK on resultEvent and takes a picked document tree as the
 * landscape storage. In both wizards, a request made when access is already held answers at once
 * without a new dialog.
 */
package yo.host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static yo.host.StoragePermissionWizard.StorageMode.*;
import static yo.host.StoragePermissionWizard.StorageResult.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.android.externalstorage.ExternalStorageProvider;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import yo.activity.MainActivity;
import yo.app.ActivityResultController;
import yo.app.PermissionController;
import yo.app.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionWizardsTest {
    /**
     * Result codes for granted and denied, equal to PackageManager.PERMISSION_GRANTED and
     * PERMISSION_DENIED.
     */
    private static final int G = 0, D = -1;

    /**
     * Set by launch; every test must launch, because destroy() uses it unconditionally.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    @After
    public void destroy() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int which) {
        // Presses a button only on the latest dialog and fails if that dialog is no longer
        // showing.
        assertTrue(dialog().isShowing());
        dialog().getButton(which).performClick();
        idle();
    }

    private static LocationPermissionWizard request(MainActivity a, List<Integer> fired) {
        LocationPermissionWizard w = new LocationPermissionWizard(new PermissionController(a), 5);
        // Records the result at each change event, so the list shows both how many events fired
        // and the value each one carried.
        w.changeEvent.add(e -> fired.add(w.getResult()));
        w.requestLocation();
        idle();
        return w;
    }

    private static void answer(MainActivity a, int... results) {
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Both fine and background location must be asked for together in one request.
        assertArrayEquals(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}, r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        idle();
    }

    @Test
    public void locationGrantedThroughNext() {
        MainActivity a = launch();
        List<Integer> fired = new ArrayList<>();
        LocationPermissionWizard w = request(a, fired);
        assertEquals(0, w.getResult());
        click(DialogInterface.BUTTON_POSITIVE);
        // Accepting the first dialog only asks for permissions; no result exists until they are
        // answered.
        assertTrue(fired.isEmpty());
        answer(a, G, G);
        assertEquals(List.of(1), fired);
        AlertDialog last = dialog();
        // With background location granted in the shadow, the second request must report 1
        // straight away.
        shadowOf(a.getApplication()).grantPermissions("android.permission.ACCESS_BACKGROUND_LOCATION");
        request(a, fired);
        assertEquals(List.of(1, 1), fired);
        // The same dialog object shows that no new dialog was opened.
        assertSame(last, dialog());
    }

    @Test
    public void locationDeniedGoesToSettingsDialog() {
        MainActivity a = launch();
        List<Integer> fired = new ArrayList<>();
        request(a, fired);
        click(DialogInterface.BUTTON_POSITIVE);
        answer(a, G, D);
        // Background denied, so no result yet; a further dialog is waiting.
        assertTrue(fired.isEmpty());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of(2), fired);
        fired.clear();
        request(a, fired);
        click(DialogInterface.BUTTON_POSITIVE);
        // A fresh request after a denial offers settings; accepting reports 3 and starts the app
        // details settings screen.
        assertEquals(List.of(3), fired);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void storagePickedFolderBecomesStorage() {
        // Registers the external storage documents provider so the picked tree URI can be
        // resolved.
        Robolectric.setupContentProvider(ExternalStorageProvider.class, "com.android.externalstorage.documents");
        MainActivity a = launch();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.dock);
        List<Object> results = new ArrayList<>();
        StoragePermissionWizard w = new StoragePermissionWizard(f, new ActivityResultController());
        w.resultEvent.add(results::add);
        w.start(SAVE_LANDSCAPE);
        idle();
        // The checkbox is hidden for SAVE_LANDSCAPE and shown for MIGRATION.
        assertEquals(View.GONE, dialog().findViewById(R.id.alert_checkbox).getVisibility());
        dialog().cancel();
        idle();
        assertEquals(List.of(CANCELLED), results);
        results.clear();
        w.start(MIGRATION);
        idle();
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.alert_checkbox).getVisibility());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        AlertDialog first = dialog();
        // A picker result with no data must not complete the wizard; it shows a new dialog
        // instead.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent());
        idle();
        assertNotSame(first, dialog());
        click(DialogInterface.BUTTON_POSITIVE);
        picker = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Landscapes");
        assertFalse(YoHost.getInstance().getModel().getLandscapeStorage().hasPermission());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        // Only a result carrying a tree URI gives OK and grants the storage access.
        assertEquals(List.of(OK), results);
        assertTrue(YoHost.getInstance().getModel().getLandscapeStorage().hasPermission());
        AlertDialog last = dialog();
        w.start(MIGRATION);
        idle();
        // With permission now held, starting again answers OK at once and opens no dialog.
        assertSame(last, dialog());
        assertEquals(List.of(OK, OK), results);
    }
}
