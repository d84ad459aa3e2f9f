/*
 * On the IO executor, checks that the landscape at the uri can be opened and read to its end; the
 * bytes are discarded and any failure lands in error.
 */
package yo.host.ui.landscape;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import rs.lib.Library;
import yo.lib.model.location.database.IOExecutorTask;

/**
 * Reads the landscape file at the uri; the error is set when it can't be read.
 */
public class LandscapeLoadTask extends IOExecutorTask<Object> {
    private final Uri uri;

    public LandscapeLoadTask(Uri uri) {
        this.uri = uri;
    }

    @Override
    protected void doRun() {
        try (InputStream input = Library.getInstance().getContext().getContentResolver().openInputStream(uri)) {
            // openInputStream can return null when the provider has no stream, which is reported
            // as the same not-found error.
            if (input == null) {
                throw new FileNotFoundException(String.valueOf(uri));
            }
            byte[] buffer = new byte[8192];
            while (input.read(buffer) != -1) {
                // the whole file must be readable
            }
        } catch (IOException e) {
            error = e;
        }
    }

    public Uri getUri() {
        return uri;
    }
}
