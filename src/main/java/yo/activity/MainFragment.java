/*
 * Builds its controllers in onCreate and hooks a listener each on the alarm prompt model and on
 * remote config, both unhooked in onDestroy. The first view creation handles the launch intent and
 * offers an update; later intents come in through onNewIntent. Indexing runs between onStart and
 * onStop, each resume checks for a pending install, and results with the update request code go to
 * the update controller.
 */
package yo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.install.model.AppUpdateType;

import rs.lib.Logger;
import rs.lib.event.EventListener;
import rs.lib.locale.Translator;
import yo.app.PermissionController;
import yo.app.PermissionListener;
import yo.app.model.prompt.AlarmPromptModel;
import yo.host.RemoteConfigController;
import yo.host.YoHost;

/**
 * The main screen. It runs the app controller, app indexing, in-app update and the alarm shown
 * over it, each with the fragment's own lifecycle. The weather view itself is not part of it.
 */
public class MainFragment extends RootFragment {
    /**
     * An intent with this action goes to the alarm controller; any other action is ignored.
     */
    static final String ACTION_ALARM = "com.trigg.alarmclock.ACTION_ALARM_TRIGGERED";
    /**
     * Passed to PermissionController for every request made here.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * onActivityResult sends results with this code to the update controller.
     */
    static final int APP_UPDATE_REQUEST_CODE = 18;
    private RewardedAppController app;
    private AppIndexingController indexingController;
    private AppUpdateController updateController;
    private MainAlarmController alarmController;
    private PermissionListener permissionListener;
    private AlertDialog alarmDialog;
    /**
     * Set in onDestroy and never cleared; read through isDisposed.
     */
    private boolean disposed;
    /**
     * Allows one update offer per fragment instance; it is not saved, so a recreated fragment
     * starts with false again.
     */
    private boolean updateOffered;
    /**
     * Wall-clock milliseconds of the last touch on the root view; 0 until the first touch.
     */
    private long lastUserInteractionTime;
    /**
     * The listeners are kept in fields so onDestroy can remove the same instances it added.
     */
    private final EventListener alarmPromptListener = event -> onAlarmPromptChange();
    private final EventListener remoteConfigListener = event -> offerUpdate();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app is built first, because getAlarmPromptModel below reaches the model through it.
        app = new RewardedAppController(this);
        indexingController = new AppIndexingController(this);
        updateController = new AppUpdateController(this);
        alarmController = new MainAlarmController(this);
        getAlarmPromptModel().onChange.add(alarmPromptListener);
        getRemoteConfig().configChanged.add(remoteConfigListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext());
        // Returning false leaves the event to the view's own handling; the listener only records
        // the time.
        view.setOnTouchListener((v, event) -> {
            lastUserInteractionTime = System.currentTimeMillis();
            return false;
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // a recreated screen has handled its intent and update already
        if (savedInstanceState != null) {
            return;
        }
        // The launch intent goes down the same path as later intents, so an alarm launch is
        // handled too.
        onNewIntent(requireActivity().getIntent());
        offerUpdate();
    }

    private RemoteConfigController getRemoteConfig() {
        return YoHost.getInstance().getRemoteConfigController();
    }

    /**
     * Runs at start and when remote config changes, until an update has been offered.
     */
    private void offerUpdate() {
        // Without a view, a config change before onViewCreated or after the view is gone offers
        // nothing; onViewCreated calls this again itself.
        if (updateOffered || getView() == null) {
            return;
        }
        // A mandatory update comes before a release update and is shown as a dialog through the
        // update controller; a release update starts a flexible update straight away.
        if (getRemoteConfig().isMandatoryUpdateAvailable()) {
            // Set before the call, so a config change fired during it cannot offer a second time.
            updateOffered = true;
            updateController.showUpdateDialog();
        } else if (getRemoteConfig().isReleaseUpdateAvailable()) {
            updateOffered = true;
            updateController.startUpdate(AppUpdateType.FLEXIBLE, result -> Logger.log("MainFragment, flexible update finished"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        indexingController.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        updateController.checkPendingInstall();
    }

    @Override
    public void onStop() {
        super.onStop();
        indexingController.stop();
        // The alarm controller stops with the screen but is disposed only in onDestroy.
        alarmController.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first, so code running during the teardown below already sees the fragment as
        // disposed.
        disposed = true;
        // The listeners are removed before app is disposed, because getAlarmPromptModel reaches
        // the model through app.
        getAlarmPromptModel().onChange.remove(alarmPromptListener);
        getRemoteConfig().configChanged.remove(remoteConfigListener);
        indexingController.release();
        updateController.dispose();
        alarmController.dispose();
        app.dispose();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Comparing with the constant first makes a null action give false instead of throwing.
        if (ACTION_ALARM.equals(intent.getAction())) {
            alarmController.handleAlarmIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            updateController.onUpdateComplete(resultCode);
        }
    }

    public RewardedAppController getApp() {
        return app;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public long getLastUserInteractionTime() {
        return lastUserInteractionTime;
    }

    /**
     * The results go to the listener set last.
     */
    public void requestPermissions(String[] permissions, PermissionListener listener) {
        setListener(listener);
        // The lambda reads permissionListener when the results arrive, so a later setListener or
        // request sends them elsewhere; each request makes a new PermissionController.
        new PermissionController(requireActivity()).requestPermissions(PERMISSION_REQUEST_CODE, permissions, results -> permissionListener.onPermissionResult(results));
    }

    public void setListener(PermissionListener listener) {
        permissionListener = listener;
    }

    public void notifyEvent(int event) {
        // The event code is only logged.
        Logger.log("MainFragment.notifyEvent(), event=" + event);
    }

    /**
     * The update dialog's Update button.
     */
    public void onUpdateClick() {
        // An immediate update, unlike the flexible one offered for a release update.
        updateController.startUpdate(AppUpdateType.IMMEDIATE, result -> Logger.log("MainFragment, immediate update finished"));
    }

    private AlarmPromptModel getAlarmPromptModel() {
        return app.getModel().promptController.getAlarmPromptModel();
    }

    /**
     * Shows the open alarm prompt; Snooze and Dismiss finish it with result 1 and 2.
     */
    private void onAlarmPromptChange() {
        // Any dialog already up is closed first so at most one shows; a change that closes the
        // prompt just removes it.
        if (alarmDialog != null) {
            alarmDialog.dismiss();
            alarmDialog = null;
        }
        AlarmPromptModel model = getAlarmPromptModel();
        if (!model.isOpen()) {
            return;
        }
        // Not cancelable, so back or an outside tap cannot close it without an answer.
        alarmDialog = new AlertDialog.Builder(requireActivity())
                .setTitle(Translator.translate("Alarm"))
                .setCancelable(false)
                .setNegativeButton(Translator.translate("Snooze"), (dialog, which) -> model.finish(1))
                .setPositiveButton(Translator.translate("Dismiss"), (dialog, which) -> model.finish(2))
                .show();
    }
}
