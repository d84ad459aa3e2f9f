/*
 * Walks the user through granting background location access and reports an integer outcome
 * through changeEvent, which listeners read back with getResult. requestLocation sends a
 * permanently denied permission to a settings dialog, finishes at once if access is already
 * granted, and otherwise shows an explanation dialog whose Next button asks the
 * PermissionController for fine and background location together. The code paths end with 1 when
 * background access is granted, 2 on Skip or an empty grant array, and 3 on cancel or after
 * opening system settings. setTitlePrefix and setShowCheckBox must be called before
 * requestLocation, because the dialogs read those values when they are built.
 */
package yo.host;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import rs.lib.android.util.AndroidUtil;
import rs.lib.android.util.PermissionUtil;
import rs.lib.event.Signal;
import rs.lib.locale.Translation;
import yo.app.PermissionController;
import yo.app.PermissionListener;
import yo.app.R;

public class LocationPermissionWizard {
    private final PermissionController controller;
    /**
     * Not used here except as the request code forwarded unchanged to
     * controller.requestPermissions.
     */
    private final int requestCode;
    private String titlePrefix;
    public Signal<Object> changeEvent = new Signal<>();
    /**
     * Starts true and is changed only by the reminder check box in the permission dialog.
     */
    public boolean showAgain = true;
    private boolean finished = false;
    private boolean showCheckBox = false;
    private int result = 0;

    public LocationPermissionWizard(PermissionController controller, int requestCode) {
        this.controller = controller;
        this.requestCode = requestCode;
    }

    @TargetApi(Build.VERSION_CODES.Q)
    public void requestLocation() {
        // Checked before the grant test, so a permanently denied permission goes directly to the
        // settings dialog instead of triggering another request.
        if (AndroidUtil.isPermissionDeniedForever(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            showSettingsDialog(getActivity());
            return;
        }
        if (PermissionUtil.isGranted(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            finish(1);
            return;
        }
        // The order matters: the result listener reads grantResults[1], which is the background
        // permission.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        showPermissionDialog(permissions, new PermissionListener() {
            @Override
            public void onPermissionResult(int[] grantResults) {
                // Android delivers an empty array when the request is interrupted, and that case
                // counts as a skip (2).
                if (grantResults.length == 0) {
                    finish(2);
                } else if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    finish(1);
                } else {
                    showSettingsDialog(getActivity());
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private void showSettingsDialog(final Activity activity) {
        String title = Translation.get("Location permission required");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // If titlePrefix was never set, Java concatenation puts the text "null" before the
        // message.
        builder.setMessage(titlePrefix + " " + Translation.get("Enable location access in YoWindow system settings."));
        builder.setTitle(title);
        builder.setIcon(R.drawable.ic_near_me_grey_24dp);
        builder.setCancelable(true);
        builder.setNegativeButton(Translation.get("Skip"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish(2);
            }
        });
        builder.setPositiveButton(Translation.format("Open {0}", Translation.getSettingsName()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The wizard finishes with 3 right after the settings screen opens, so the result
                // does not reflect changes the user makes there.
                AndroidUtil.openAppSettings(getActivity(), 16);

                finish(3);
            }
        });
        // Back or an outside touch also gives 3, so only the Skip button produces 2.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish(3);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The system request is made only when Next is pressed. Cancelling this dialog finishes with 3
     * without asking the system.
     */
    private void showPermissionDialog(final String[] permissions, final PermissionListener listener) {
        View alertView = View.inflate(getActivity(), R.layout.alert_check_box, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = Translation.get("Location permission required");
        builder.setMessage(this.titlePrefix + " " + Translation.get("To grant location access, choose \"Allow all the time\" at the next step."));
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.ic_near_me_grey_24dp);
        builder.setView(alertView);
        final CheckBox checkBox = alertView.findViewById(R.id.alert_checkbox);
        // The box is hidden unless setShowCheckBox(true) was called. When shown it starts checked,
        // so showAgain stays true unless the user unticks it.
        checkBox.setVisibility(this.showCheckBox ? View.VISIBLE : View.GONE);
        if (this.showCheckBox) {
            checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showAgain = checkBox.isChecked();
                }
            });
            checkBox.setText(Translation.get("Remind Me Later"));
        }
        builder.setPositiveButton(Translation.get("Next"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                controller.requestPermissions(requestCode, permissions, listener);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish(3);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The result is stored before changeEvent fires, so listeners that call getResult inside the
     * event see the new value.
     */
    private void finish(int result) {
        this.finished = true;
        this.result = result;
        this.changeEvent.fire();
    }

    private Activity getActivity() {
        return this.controller.getActivity();
    }

    public void setTitlePrefix(String titlePrefix) {
        this.titlePrefix = titlePrefix;
    }

    public void reset() {
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    /**
     * Returns 0 until finish has run for the first time.
     */
    public int getResult() {
        return this.result;
    }
}
