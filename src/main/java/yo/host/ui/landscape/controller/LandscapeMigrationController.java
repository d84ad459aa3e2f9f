/*
 * Runs a MigrationTask that moves landscapes into storage, posting IN_PROGRESS and then IDLE to an
 * injected progress channel and firing migrationFinished when it ends. setProgressState must be
 * called before migrateToStorage. Only one migration may run at a time.
 */
package yo.host.ui.landscape.controller;

import androidx.lifecycle.MutableLiveData;

import rs.lib.event.Signal;

import yo.host.migration.MigrationTask;
import yo.host.ui.landscape.viewmodel.state.ProgressState;

public final class LandscapeMigrationController {

    public final Signal<Object> migrationFinished = new Signal<Object>();

    private MigrationTask migrationTask;
    private MutableLiveData<ProgressState> progressState;

    public void cancelMigration() {
        MigrationTask task = this.migrationTask;
        if (task != null) {
            // Cancelling only detaches the finish listeners and forgets the task, so the progress
            // state is not reset and migrationFinished does not fire.
            task.onFinishSignal.removeAll();

            this.migrationTask = null;
        }

    }

    public final void setProgressState(MutableLiveData<ProgressState> progressState) {
        this.progressState = progressState;
    }

    public final void migrateToStorage() {
        rs.lib.Lib.info("LandscapeMigrationController", "migrateToStorage");
        // A second call while a task is pending breaks this assertion; the finish handler clears
        // the field again.
        rs.lib.util.Assert.assertNull(this.migrationTask, "Ouch!");
        rs.lib.util.Assert.assertMainThread();
        this.progressState.setValue(ProgressState.IN_PROGRESS);
        MigrationTask task = new MigrationTask();

        task.onFinishSignal.addOnce(event -> {
            progressState.setValue(ProgressState.IDLE);
            migrationTask = null;
            migrationFinished.dispatch();
        });
        this.migrationTask = task;
        task.start();
    }
}
