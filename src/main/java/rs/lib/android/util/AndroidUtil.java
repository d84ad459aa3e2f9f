/*
 * Helpers for runtime permissions, the app's settings page and the version code.
 * onPermissionsRequested writes each requested permission to a private preferences file, and
 * isPermissionDeniedForever reads it back. That flag is what lets it tell a permission that was
 * never asked for from one the user refused for good, since neither case shows a rationale.
 */
package rs.lib.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.pm.PackageInfoCompat;

public class AndroidUtil {
    private static SharedPreferences getRequestedPermissions(Context context) {
        // Nothing here removes an entry once written.
        return context.getSharedPreferences("requested_permissions", Context.MODE_PRIVATE);
    }

    /**
     * Remembers that the permissions were asked for, which isPermissionDeniedForever needs.
     */
    public static void onPermissionsRequested(Context context, String[] permissions) {
        SharedPreferences.Editor editor = getRequestedPermissions(context).edit();
        for (String permission : permissions) {
            // Asking again for the same permission just writes true again.
            editor.putBoolean(permission, true);
        }
        editor.apply();
    }

    /**
     * Denied after an earlier request, with no rationale to show: the system asks no more.
     */
    public static boolean isPermissionDeniedForever(Activity activity, String permission) {
        // A permission never asked for also has no rationale, so without the stored flag it would
        // look denied forever.
        return !PermissionUtil.isGranted(activity, permission)
                && getRequestedPermissions(activity).getBoolean(permission, false)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        // The package URI opens the details page of this app itself.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    public static int getVersionCode(Context context) {
        try {
            // The long version code is cast to int, which keeps only its low 32 bits.
            return (int) PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
