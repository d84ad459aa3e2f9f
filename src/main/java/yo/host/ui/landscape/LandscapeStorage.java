/*
 * Saves the tree uri in the landscape_storage preferences and checks it can still be used:
 * setStorageUri takes a lasting read and write grant, hasPermission and isAvailable test that
 * grant and the tree, getFolder finds or makes a category folder.
 */
package yo.host.ui.landscape;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import rs.lib.android.util.DocumentFileUtil;

/**
 * The folder the user picked for the landscapes, kept with its lasting permission. Each category
 * ("my", ...) is a subfolder of it.
 */
public class LandscapeStorage {
    private final Context context;

    public LandscapeStorage(Context context) {
        // The application context is kept so the storage holds no activity.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("landscape_storage", Context.MODE_PRIVATE);
    }

    private Uri getStorageUri() {
        String uri = getPreferences().getString("storage_uri", null);
        return uri == null ? null : Uri.parse(uri);
    }

    public void setStorageUri(Uri uri) {
        // The grant is taken before the uri is saved, so a refused grant throws and leaves the
        // saved uri unchanged.
        context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        getPreferences().edit().putString("storage_uri", uri.toString()).apply();
    }

    public boolean hasPermission() {
        Uri uri = getStorageUri();
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            // Only a write grant for exactly the saved uri counts; with no saved uri nothing
            // matches and false comes back.
            if (permission.getUri().equals(uri) && permission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAvailable() {
        // hasPermission is checked first, so fromTreeUri is reached only once a grant exists.
        return hasPermission() && DocumentFile.fromTreeUri(context, getStorageUri()).exists();
    }

    /**
     * The category's folder, made when missing.
     */
    public DocumentFile getFolder(String category) {
        DocumentFile root = DocumentFile.fromTreeUri(context, getStorageUri());
        DocumentFile folder = DocumentFileUtil.findDirectory(root, category);
        return folder != null ? folder : root.createDirectory(category);
    }
}
