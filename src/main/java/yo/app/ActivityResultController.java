/*
 * Launches an activity from a fragment through the host activity's result registry and turns each
 * outcome into a Result on onResult, so listeners subscribe instead of overriding
 * onActivityResult.
 */
package yo.app;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import rs.lib.event.Signal;

/**
 * Starts activities for a result and dispatches each result on onResult.
 */
public class ActivityResultController {
    public final Signal<Result> onResult = new Signal<>();

    public void startActivityForResult(Fragment fragment, Intent intent) {
        // The registry key includes this object's identity hash, so each controller gets its own
        // key; ok is true only for RESULT_OK, and any other code, cancel included, gives false.
        fragment.requireActivity().getActivityResultRegistry().register("activity_result_" + System.identityHashCode(this), new ActivityResultContracts.StartActivityForResult(),
                result -> onResult.dispatch(new Result(result.getResultCode() == Activity.RESULT_OK, result.getData()))).launch(intent);
    }

    public static class Result {
        public final boolean ok;
        public final Intent data;

        public Result(boolean ok, Intent data) {
            this.ok = ok;
            this.data = data;
        }
    }
}
