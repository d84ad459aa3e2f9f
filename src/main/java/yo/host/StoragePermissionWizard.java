/*
 * Guides the user to grant storage access for landscapes through a system picker and reports OK or
 * CANCELLED on resultEvent. start stores the mode. In release builds it dispatches OK at once when
 * LandscapeStorage already has permission; otherwise it shows an explanation dialog whose text
 * depends on the mode. Next launches the picker through ActivityResultController, with a listener
 * registered beforehand. A returned URI is saved to LandscapeStorage and ends with OK, while any
 * other result reopens the dialog, so the loop ends only on success or cancel. The host fragment
 * is held weakly, and showDialog does nothing once it is gone.
 */
package yo.host;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.lib.Logger;
import rs.lib.android.util.IntentUtil;
import rs.lib.event.Signal;
import rs.lib.locale.Translation;
import rs.lib.util.Assertions;
import yo.app.ActivityResultController;
import yo.app.R;
import yo.host.ui.landscape.LandscapeStorage;

public final class StoragePermissionWizard {
    /**
     * A weak reference, so the wizard does not keep the fragment alive. It is resolved again on
     * every dialog and picker launch.
     */
    private final WeakReference<androidx.fragment.app.Fragment> hostRef;
    /**
     * Holds the most recently created dialog, which cancel() cancels. Each reshow replaces it.
     */
    private AlertDialog dialog;
    public final Signal<StoragePermissionWizard.StorageResult> resultEvent;
    /**
     * Starts true. The reminder check box updates it, and a successful pick clears it. finish logs
     * it and isShowAgain exposes it.
     */
    private boolean showAgain;
    private StoragePermissionWizard.StorageMode mode;
    private final ActivityResultController resultController;


    /**
     * These static helpers forward to private members. The anonymous listener classes below call
     * them instead of touching those members directly.
     */
    public static final void proceedWithRequest(StoragePermissionWizard wizard) {
        wizard.requestStorage();
    }

    public static final void setShowAgain(StoragePermissionWizard wizard, boolean value) {
        wizard.showAgain = value;
    }

    public static final void handleActivityResult(StoragePermissionWizard wizard, ActivityResultController.Result result) {
        wizard.onActivityResult(result);
    }

    public StoragePermissionWizard(androidx.fragment.app.Fragment host, ActivityResultController resultController) {
        this.resultEvent = new Signal<>();
        this.showAgain = true;
        this.hostRef = new WeakReference<>(host);
        this.resultController = resultController;
    }

    /**
     * The mode must be set here before showDialog, because buildMessage switches on it and a null
     * mode would throw NullPointerException.
     */
    public final void start(StoragePermissionWizard.StorageMode mode) {
        Logger.logFormat("StoragePermissionWizard", "start");
        this.mode = mode;
        LandscapeStorage storage = Host.geti().getModel().getLandscapeStorage();
        // Debug builds show the dialog even when permission is already held. Release builds
        // dispatch OK at once.
        if (!Logger.isDebug) {
            if (storage.hasPermission()) {
                Logger.logWithTag("StoragePermissionWizard", "start: permissions already available");
                this.finish(StoragePermissionWizard.StorageResult.OK);
                return;
            }
        }

        this.showDialog();
    }

    private final void showDialog() {
        String title = Translation.get("Storage");
        androidx.fragment.app.FragmentActivity activity;
        androidx.fragment.app.Fragment host = this.hostRef.get();
        if (host != null) {
            activity = host.getActivity();
        } else {
            activity = null;
        }

        // The explicit null check below keeps the dialog from being built with a null activity,
        // whatever assertNotNull does.
        Assertions.assertNotNull(activity, "Activity null");
        if (activity != null) {
            StringBuilder message = this.buildMessage(this.mode);
            Context context = activity;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setIcon(R.drawable.ic_baseline_save_alt_grey_24px);
            View view = View.inflate(context, R.layout.alert_check_box, null);
            builder.setView(view);
            final CheckBox checkBox = view.findViewById(R.id.alert_checkbox);
            // The reminder box is visible only for MIGRATION.
            checkBox.setVisibility(this.mode == StoragePermissionWizard.StorageMode.MIGRATION ? View.VISIBLE : View.GONE);

            // When showAgain is already false, the box keeps its layout defaults and gets no
            // listener, so toggling it no longer changes showAgain.
            if (this.showAgain) {
                checkBox.setChecked(true);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        StoragePermissionWizard.setShowAgain(StoragePermissionWizard.this, checkBox.isChecked());
                    }
                });
                checkBox.setText(Translation.get("Remind Me Later"));
            }

            builder.setCancelable(true);
            builder.setPositiveButton(Translation.get("Next"), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    StoragePermissionWizard.proceedWithRequest(StoragePermissionWizard.this);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    // Back or an outside touch goes through cancel(), which dispatches CANCELLED
                    // just as an external cancel call does.
                    StoragePermissionWizard.this.cancel();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Every mode ends with the same "next step" instruction. The default branch cannot be reached
     * by the three current constants.
     */
    private final StringBuilder buildMessage(StoragePermissionWizard.StorageMode mode) {
        StringBuilder builder;
        switch(mode) {
            case MIGRATION:
                builder = new StringBuilder();
                builder.append(Translation.get("The landscapes, that you have made, could be lost."));
                builder.append(" ");
                builder.append(Translation.get("YoWindow needs an access to the Storage to preserve the landscapes."));
                builder.append(" ");
                builder.append(Translation.get("Please grant a permission to access the Storage at the next step."));
                break;
            case RESTORATION:
                builder = new StringBuilder();
                builder.append(Translation.get("YoWindow needs an access to the Storage to restore the landscapes."));
                builder.append(" ");
                builder.append(Translation.get("Please grant a permission to access the Storage at the next step."));
                break;
            case SAVE_LANDSCAPE:
                builder = new StringBuilder();
                builder.append(Translation.get("YoWindow needs an access to the Storage to save the landscape."));
                builder.append(" ");
                builder.append(Translation.get("Please grant a permission to access the Storage at the next step."));
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return builder;
    }

    /**
     * The listener is added to onResult before the activity starts, so the result cannot arrive
     * before anyone is listening. It is added with addOnce for each launch.
     */
    private final void requestStorage() {
        Signal<ActivityResultController.Result> resultSignal = this.resultController.onResult;
        Function1<ActivityResultController.Result, Unit> callback = new Function1<ActivityResultController.Result, Unit>() {
            @Override
            public Unit invoke(ActivityResultController.Result result) {
                StoragePermissionWizard.handleActivityResult(StoragePermissionWizard.this, result);
                return Unit.INSTANCE;
            }
        };
        resultSignal.addOnce(new InvokeListener(callback));
        Intent intent = IntentUtil.createStorageAccessIntent();
        androidx.fragment.app.Fragment host = this.hostRef.get();
        this.resultController.startActivityForResult(host, intent);
    }

    private final void onActivityResult(ActivityResultController.Result result) {
        // A null result, a result that is not ok, or a missing URI reopens the explanation dialog
        // instead of ending the wizard.
        if (result != null && result.ok) {
            Intent data = result.data;
            if (data != null && data.getData() != null) {
                LandscapeStorage storage = Host.geti().getModel().getLandscapeStorage();
                storage.setStorageUri(data.getData());
                // A successful pick turns the reminder off before OK is reported, so listeners see
                // showAgain false.
                this.showAgain = false;
                this.finish(StoragePermissionWizard.StorageResult.OK);
                return;
            }
        }

        this.showDialog();
    }

    public final void cancel() {
        Logger.logFormat("StoragePermissionWizard", "cancel");
        this.dialog.cancel();
        this.finish(StoragePermissionWizard.StorageResult.CANCELLED);
    }

    /**
     * Only logs and dispatches. It does not close the dialog or clear any state, so the wizard can
     * be started again.
     */
    private final void finish(StoragePermissionWizard.StorageResult result) {
        Logger.logFormat("StoragePermissionWizard", "finish: showAgain=%b, result=%s", this.showAgain, result);
        this.resultEvent.dispatch(result);
    }

    public final boolean isShowAgain() {
        return this.showAgain;
    }

    /**
     * Selects the message in buildMessage. Only MIGRATION shows the reminder check box.
     */
    public static enum StorageMode {
        SAVE_LANDSCAPE(1),
        MIGRATION(2),
        RESTORATION(3);

        private final int code;
        
        private StorageMode(int code) {
            this.code = code;
        }
    }

    public static enum StorageResult {
        OK(1),
        CANCELLED(2);

        private final int code;
        
        private StorageResult(int code) {
            this.code = code;
        }
    }
}
