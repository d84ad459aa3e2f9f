/*
 * Holds file helpers: createFile makes or reuses a file in the app's external pictures folder, and
 * copy moves one stream into another in 8 KB chunks.
 */
package yo.skyeraser.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * A new empty file in the app's pictures folder, or null when it can't be made.
     */
    public static File createFile(Context context, String name, String extension) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, name + extension);
        try {
            // An existing file is returned as it is, not emptied; a null dir, when external
            // storage is unavailable, gives null.
            return dir != null && (file.exists() || file.createNewFile()) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies everything and closes both streams.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        // Both streams are closed, the output first, even when a read or write throws.
        try (InputStream in = input; OutputStream out = output) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
