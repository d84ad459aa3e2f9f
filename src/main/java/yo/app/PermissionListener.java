/*
 * Callback through which permission request outcomes come back.
 */
package yo.app;

public interface PermissionListener {
    /**
     * One result for each permission asked for, in the same order; empty when the request was
     * interrupted.
     */
    void onPermissionResult(int[] grantResults);
}
