/*
 * Builds the intent that opens the system folder picker.
 */
package rs.lib.android.util;

import android.content.Intent;

public class IntentUtil {
    /**
     * The system folder picker, asking for a lasting read and write grant.
     */
    public static Intent createStorageAccessIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable flag lets the caller keep the grant across restarts by taking it through
        // the content resolver.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        return intent;
    }
}
