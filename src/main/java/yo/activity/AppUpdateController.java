/*
 * Drives the Google Play in-app update flow for MainFragment. startUpdate asks the update manager
 * for AppUpdateInfo, and onInfoTaskSuccess checks availability and the allowed type.
 * startUpdateFlow then registers installListener and launches the flow through the fragment's
 * activity with MainFragment.APP_UPDATE_REQUEST_CODE. onUpdateComplete takes the flow's result
 * code, clears the saved flow state and reports through the callback. installListener and
 * checkPendingInstall show a restart snackbar once an update is downloaded, and its action
 * installs the update.
 */
package yo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import rs.lib.Logger;
import rs.lib.Result;
import rs.lib.RsSystem;
import rs.lib.locale.Translator;

import yo.app.R;

/**
 * Runs the Play in-app update flow. Each flow started by startUpdate ends with one call to a one-shot
 * callback; a restarted or pending flow has none.
 */
public class AppUpdateController {
	/**
	 * Held from startUpdate until the flow ends. Every path that reports also clears it, and the
	 * later guarded reports skip a null callback.
	 */
	private UpdateCallback callback;
	private MainFragment fragment;
	private AppUpdateManager updateManager;
	/**
	 * Type of the running flow, or -1 when none is running. It is kept with updateInfo so a
	 * cancelled immediate flow can be relaunched.
	 */
	private int flowUpdateType = -1;
	private AppUpdateInfo updateInfo;

	public AppUpdateController(MainFragment fragment) {
		this.fragment = fragment;
		this.updateManager = AppUpdateManagerFactory.create(fragment.getContext());
	}

	/**
	 * Unregisters the listener and drops the fragment and manager, so no other method may be
	 * called afterwards.
	 */
	public void dispose() {
		this.updateManager.unregisterListener(installListener);
		this.fragment = null;
		this.updateManager = null;
	}


	/**
	 * @param updateType the app update type, AppUpdateType.IMMEDIATE or AppUpdateType.FLEXIBLE
	 */
	public void startUpdate(int updateType, UpdateCallback callback) {
		this.callback = callback;
		// Play in-app updates need API 21 or later; below it, this throws before any request is
		// made.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) throw new IllegalStateException("App update is only available starting from API 21");
		// The callback is called when the info task fails, no update is available, the type is not
		// allowed, the flow fails to start, or the flow completes.
		updateManager.getAppUpdateInfo().addOnSuccessListener((AppUpdateInfo info) -> this.onInfoTaskSuccess(updateType, info))
				.addOnFailureListener((Exception e) -> {
					this.callback.onResult(new Result());
					this.callback = null;
				});
	}

	private void onInfoTaskSuccess(int updateType, AppUpdateInfo info) {
		// Any availability other than UPDATE_AVAILABLE ends the call with a plain Result and
		// starts no flow.
		if(info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
			Logger.log("AppUpdateController.onInfoTaskSuccess(), App update is not available, availability=" + info.updateAvailability());
			this.callback.onResult(new Result());
			this.callback = null;
			return;
		}
		if(!info.isUpdateTypeAllowed(updateType)) {
			Logger.warning("Update type is not allowed, updateType=" + updateType);
			this.callback.onResult(new Result());
			this.callback = null;
			return;
		}
		this.startUpdateFlow(info, updateType);
	}

	/**
	 * The install listener is registered before the flow starts. It is unregistered on
	 * SendIntentException or in onUpdateComplete, where the state is reset to idle, and in dispose.
	 */
	private void startUpdateFlow(AppUpdateInfo info, int updateType) {
		Bundle data = new Bundle();
		RsSystem.getInstance().analytics.logEvent("app_update_start_flow", data);
		// Flow state is saved and the listener registered before launching, so install states
		// arriving during the flow find them in place. On SendIntentException all of it is rolled
		// back and any callback gets a Result.
		try {
			this.flowUpdateType =  updateType;
			this.updateInfo = info;
			Activity activity = this.fragment.getActivity();
			this.updateManager.registerListener(installListener);
			this.updateManager.startUpdateFlowForResult(
					info,
					updateType,
					activity,
					MainFragment.APP_UPDATE_REQUEST_CODE);
		}
		catch (IntentSender.SendIntentException e) {
			Crashlytics.logException(e);
			this.updateManager.unregisterListener(installListener);
			if(this.callback != null) this.callback.onResult(new Result());
			this.callback = null;
			this.flowUpdateType =  -1;
			this.updateInfo = null;
		}
	}

	/**
	 * Checks for a downloaded update or an immediate update that is still in progress.
	 */
	void checkPendingInstall() {
		// Only a successful info query leads to any action; a failed query has no listener and is
		// ignored.
		this.updateManager.getAppUpdateInfo().addOnSuccessListener((AppUpdateInfo info) -> this.onInstallStatus(info));
	}

	private void onInstallStatus(AppUpdateInfo info) {
		if(info.installStatus() == InstallStatus.DOWNLOADED) {
			this.showRestartSnackbar();
		}

		// Both checks run independently. An immediate flow this app started and that is still
		// running is resumed as IMMEDIATE, without a callback.
		if(info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
			this.startUpdateFlow(info, AppUpdateType.IMMEDIATE);
		}
	}

	void onUpdateComplete(int resultCode) {
		Logger.log("AppUpdateController.onUpdateComplete()");
		Activity activity = this.fragment.getActivity();
		this.updateManager.unregisterListener(installListener);

		// State is copied to locals before the fields are reset, because the cancelled-immediate
		// branch below relaunches the flow with them.
		int updateType = this.flowUpdateType;
		AppUpdateInfo updateInfo = this.updateInfo;
		this.flowUpdateType = -1;
		this.updateInfo = null;

		if(this.callback != null) this.callback.onResult(new Result());
		this.callback = null;

		// Only RESULT_OK returns early. Failed, cancelled and unexpected codes all reach the error
		// toast at the end.
		if(resultCode == Activity.RESULT_OK) {
			Logger.log("ok");
			Toast.makeText(activity, "App update complete ok", Toast.LENGTH_LONG).show();
			Bundle data = new Bundle();
			RsSystem.getInstance().analytics.logEvent("app_update_success", data);
			return;
		}

		if(resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
			Logger.log("ActivityResult.RESULT_IN_APP_UPDATE_FAILED");
			Bundle data = new Bundle();
			RsSystem.getInstance().analytics.logEvent("app_update_failed", data);
		}
		else
		if(resultCode == Activity.RESULT_CANCELED) {
			Logger.log("Activity.RESULT_CANCELED");
			Bundle data = new Bundle();
			RsSystem.getInstance().analytics.logEvent("app_update_cancelled", data);
			// A cancelled immediate update is started again with the saved info and type. For
			// example, leaving the update screen relaunches it, and the error toast below still
			// shows.
			if(updateType == AppUpdateType.IMMEDIATE) {
				this.startUpdateFlow(updateInfo, updateType);
			}
		}
		else {
			Logger.log("Unexpected resultCode=" + resultCode);
		}

		Toast.makeText(activity, "App update error, resultCode=" + resultCode, Toast.LENGTH_LONG).show();
	}

	/**
	 * Acts only on DOWNLOADED; every other install state is only logged.
	 */
	private InstallStateUpdatedListener installListener = new InstallStateUpdatedListener() {
		@Override
		public void onStateUpdate(InstallState state) {
			Logger.log("AppUpdateController.onStateUpdate(), state.status=" + state.installStatus());
			switch (state.installStatus()) {
				case InstallStatus.DOWNLOADED: showRestartSnackbar(); break;
			}
		}	
	};

	private void showRestartSnackbar() {
		// Indefinite length keeps the snackbar up until its action is used or it is dismissed. It
		// needs a view with id coordinatorLayout in the activity.
		Snackbar snackbar = Snackbar.make(fragment.getActivity().findViewById(R.id.coordinatorLayout), Translator.translate("YoWindow update has just been downloaded."), Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(Translator.translate("Restart").toUpperCase(), (View v) -> onRestartClicked(v));
		snackbar.show();
	}

	private void onRestartClicked(View view) {
		// Asks Play Core to install the downloaded update, which restarts the app.
		this.updateManager.completeUpdate();
	}

	public void showUpdateDialog() {
		String titleText = Translator.translate("Download new version!");
		String message = Translator.translate("You need to update YoWindow");

		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setMessage(message)
				.setCancelable(true)
				.setIcon(R.mipmap.ic_launcher)
				.setTitle(titleText)
				.setPositiveButton(Translator.translate("Update"), null);

		// Overrides the earlier setCancelable(true), so the back key and outside touches do not
		// close the dialog.
		builder.setCancelable(false);

		AlertDialog alert = builder.create();
		alert.show();
		// The button exists only after show(). Replacing its click listener here keeps the dialog
		// open when Update is pressed and hands the click to the fragment.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onUpdateClick();
			}
		});
	}

	public interface UpdateCallback {
		void onResult(Result result);
	}
}
