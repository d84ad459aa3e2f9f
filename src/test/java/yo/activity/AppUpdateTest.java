/*
 * Drives the in-app update flow of the main activity against the Play Core FakeAppUpdateManager.
 * One test feeds a remote config file whose release version code makes a flexible update offered
 * on resume; after it downloads, a RESTART snackbar action starts the install. Another test covers
 * single callbacks when no update exists or update info fails, and an immediate flow that starts
 * again after a cancel. The last test shows that a disposed AppUpdateController ignores a later
 * finished download. Each test must reset the remote config property and forceRefresh flag
 * afterwards, because both are process-wide.
 */
package yo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallErrorCode;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import yo.app.ShadowAppUpdateManagerFactory;
import yo.host.RemoteConfigController;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Built but not yet created, so each test chooses how far to run the lifecycle; activity is
     * the same instance whichever path is taken.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private final MainActivity activity = controller.get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void destroy() {
        // The system property and static flag would otherwise make later tests in this process
        // read this test's config file.
        System.clearProperty("remote.config.file");
        RemoteConfigController.forceRefresh = false;
        controller.destroy();
    }

    @Test
    public void releaseUpdateRunsFlexibleFlowAndRestarts() throws Exception {
        File config = File.createTempFile("remote", ".properties");
        // A release version code of 1000 equals the version given to the fake below, so the update
        // counts as wanted.
        Files.writeString(config.toPath(), "release_version_code=1000\n");
        System.setProperty("remote.config.file", config.getPath());
        // Makes the controller fetch again instead of using a value cached by an earlier test in
        // this process.
        RemoteConfigController.forceRefresh = true;
        controller.create();
        // The fake is read only after create().
        FakeAppUpdateManager fake = ShadowAppUpdateManagerFactory.fake;
        fake.setUpdateAvailable(1000);
        controller.start().resume();
        idle();
        assertTrue(fake.isConfirmationDialogVisible());
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.downloadCompletes();
        // Lets the download-complete callback post its snackbar before the view lookup.
        idle();
        TextView action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("RESTART", action.getText().toString());
        assertNotNull(activity.findViewById(yo.app.R.id.coordinatorLayout).findViewById(com.google.android.material.R.id.snackbar_text));
        action.performClick();
        // Clicking RESTART must hand control to the fake's install screen.
        assertTrue(fake.isInstallSplashScreenVisible());
    }

    @Test
    public void noUpdateOrFailedInfoCallsBackOnceAndCancelledImmediateFlowStartsAgainThenCompletes() {
        controller.setup();
        idle();
        FakeAppUpdateManager fake = ShadowAppUpdateManagerFactory.fake;
        MainFragment fragment = (MainFragment) activity.getContentFragment();
        // A one-element array so the lambdas can count calls they cannot assign to a local.
        int[] calls = {0};
        AppUpdateController update = new AppUpdateController(fragment);
        update.startUpdate(AppUpdateType.FLEXIBLE, result -> calls[0]++);
        idle();
        // With no update set on the fake, the callback still fires, exactly once.
        assertEquals(1, calls[0]);
        ShadowAppUpdateManagerFactory.fake.setInstallErrorCode(InstallErrorCode.ERROR_API_NOT_AVAILABLE);
        update.startUpdate(AppUpdateType.FLEXIBLE, result -> calls[0]++);
        idle();
        // A failing info request also calls back once, bringing the count to 2.
        assertEquals(2, calls[0]);
        fake.setUpdateAvailable(1000);
        fragment.onUpdateClick();
        idle();
        assertTrue(fake.isImmediateFlowVisible());
        fake.userRejectsUpdate();
        // Request code 18 with RESULT_CANCELED must make the controller show the immediate flow
        // again, not give up.
        shadowOf(activity).callOnActivityResult(18, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(fake.isImmediateFlowVisible());
        fake.userAcceptsUpdate();
        shadowOf(activity).callOnActivityResult(18, Activity.RESULT_OK, null);
        idle();
        // Only RESULT_OK for the same request code completes the flow and shows the toast.
        assertEquals("App update complete ok", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disposedControllerNoLongerShowsDownloadedUpdate() {
        controller.setup();
        AppUpdateController update = new AppUpdateController((MainFragment) activity.getContentFragment());
        FakeAppUpdateManager fake = ShadowAppUpdateManagerFactory.fake;
        fake.setUpdateAvailable(1000);
        update.startUpdate(AppUpdateType.FLEXIBLE, result -> {});
        idle();
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        // Disposed between download start and completion, so the completion event must no longer
        // reach a listener that shows a snackbar.
        update.dispose();
        fake.downloadCompletes();
        idle();
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
    }
}
