/*
 * Mutable holder for one permission to ask for, with its code, rationale text and listener.
 */
package yo.host.ui.landscape.viewmodel.state;

import yo.app.PermissionListener;

public class PermissionRequest {
    public PermissionListener listener;
    public boolean showRationale;
    public String permission;
    public int requestCode;
    public String message;
}
