/*
 * Asks for runtime permissions through the activity's result registry and turns the answer into
 * grant codes, so callers keep the int-array callback of PermissionListener.
 */
package yo.app;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;

import rs.lib.android.util.AndroidUtil;

/**
 * Asks the system for permissions on behalf of an activity.
 */
public class PermissionController {
    private final ComponentActivity activity;

    public PermissionController(ComponentActivity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void requestPermissions(int requestCode, String[] permissions, PermissionListener listener) {
        AndroidUtil.onPermissionsRequested(activity, permissions);
        activity.getActivityResultRegistry().register("permissions_" + requestCode, new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
            // An empty map gives an empty array; otherwise there is one code per permission in
            // asking order, and a permission missing from the map counts as denied, e.g. [CAMERA,
            // MIC] with {CAMERA: true} gives [GRANTED, DENIED].
            int[] results = new int[granted.isEmpty() ? 0 : permissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = Boolean.TRUE.equals(granted.get(permissions[i])) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            listener.onPermissionResult(results);
        }).launch(permissions);
    }
}
