/*
 * Mutable pair of a landscape id and its uri for an edit.
 */
package yo.host.ui.landscape.viewmodel.state.edit;

import android.net.Uri;

public class LandscapeEdit {
    public String landscapeId;
    public Uri uri;
}
