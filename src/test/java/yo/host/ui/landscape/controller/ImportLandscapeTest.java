/*
 * Runs landscape imports and migrations against real files under the external storage root,
 * reached through tree URIs of the external storage documents provider. Restoration picks a
 * storage folder through StoragePermissionWizard and imports landscapes from a picked folder that
 * has the app-named layout. Migration moves landscapes from the app's files directory into
 * storage. In both, a file whose name already exists in storage is left where it is and the
 * storage copy stays. The work completes asynchronously, so await polls until a message or finish
 * event appears and checks the progress state before and after.
 */
package yo.host.ui.landscape.controller;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;
import com.android.externalstorage.ExternalStorageProvider;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import yo.activity.MainActivity;
import yo.app.ActivityResultController;
import yo.host.StoragePermissionWizard;
import yo.host.YoHost;
import yo.host.ui.landscape.viewmodel.state.*;

@RunWith(RobolectricTestRunner.class)
public class ImportLandscapeTest {
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Files written here are visible through the tree URIs built by tree().
     */
    private final File root = Environment.getExternalStorageDirectory();
    private final MutableLiveData<Message> messages = new MutableLiveData<>();
    private final MutableLiveData<ProgressState> progress = new MutableLiveData<>();
    private ActivityController<MainActivity> activity;

    @Before
    public void register() {
        Robolectric.setupContentProvider(ExternalStorageProvider.class, AUTHORITY);
    }

    @After
    public void destroy() {
        if (activity != null) activity.pause().stop().destroy();
    }

    private static Uri tree(String path) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + path);
    }

    private File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), text.getBytes()).toFile();
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(root, path).toPath()));
    }

    private void await(BooleanSupplier done) throws Exception {
        // The operation must already report progress when await is entered.
        assertTrue(progress.getValue().inProgress);
        // Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each
        // time so posted results get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
        assertFalse(progress.getValue().inProgress);
    }

    private void importAndExpect(ImportLandscapeController c, String text) throws Exception {
        // Cleared first so await waits for this import's message, not the one left by an earlier
        // import.
        messages.setValue(null);
        c.importLandscapesFromUri(tree("Picked"));
        await(() -> messages.getValue() != null);
        assertEquals(text, messages.getValue().text);
    }

    @Test
    public void restorationImportsNewLandscapesFromPickedFolder() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = activity.get();
        new StoragePermissionWizard(main.getSupportFragmentManager().findFragmentById(yo.app.R.id.dock), new ActivityResultController())
                .start(StoragePermissionWizard.StorageMode.RESTORATION);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first word of the dialog message is used as the app folder name that the import
        // looks for.
        String app = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().split(" ")[0];
        File a = write(new File(root, "Picked/old/" + app + "/my/a.yla"), "a");
        File b = write(new File(root, "Picked/old/" + app + "/my/b.yla"), "b");
        File c = write(new File(root, "Picked/" + app + "/my/c.yla"), "c");
        // Storage already has b.yla, so the import must skip b and keep this content.
        write(new File(root, "Storage/my/b.yla"), "kept");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // -1 is Activity.RESULT_OK; picking the Storage tree makes it the landscape storage.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, -1, new Intent().setData(tree("Storage")));
        ImportLandscapeController controller = new ImportLandscapeController();
        controller.setProgressStates(progress);
        controller.setMessages(messages);
        importAndExpect(controller, "Your landscapes restored");
        assertEquals("a", read("Storage/my/a.yla"));
        assertEquals("c", read("Storage/my/c.yla"));
        assertEquals("kept", read("Storage/my/b.yla"));
        // Imported sources are removed, while the skipped b stays in the picked folder.
        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists());
        // Everything importable is gone, so a second import finds nothing.
        importAndExpect(controller, "No landscapes found");
    }

    @Test
    public void migrationMovesOldLandscapesIntoStorage() throws Exception {
        write(new File(root, "Storage/my/y.yla"), "kept");
        // Set directly, without the wizard, so the migration has a target.
        YoHost.getInstance().getModel().getLandscapeStorage().setStorageUri(tree("Storage"));
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "landscapes/my");
        File x = write(new File(own, "x.yla"), "x");
        File y = write(new File(own, "y.yla"), "y");
        LandscapeMigrationController controller = new LandscapeMigrationController();
        controller.setProgressState(progress);
        boolean[] done = {false};
        controller.migrationFinished.add(e -> done[0] = true);
        controller.migrateToStorage();
        await(() -> done[0]);
        assertFalse(x.exists());
        assertEquals("x", read("Storage/my/x.yla"));
        // y.yla already exists in storage, so the local y stays and the stored copy is kept.
        assertTrue(y.exists());
        assertEquals("kept", read("Storage/my/y.yla"));
    }
}
