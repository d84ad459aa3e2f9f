/*
 * Mutable holder for a navigation step: an action code, a uri and extras.
 */
package yo.host.ui.landscape.viewmodel.state;

import android.net.Uri;
import android.os.Bundle;

public class NavigationRequest {
    public int action;
    public Uri uri;
    public Bundle extras;
}
