/*
 * On the IO executor, walks the app-private landscape files and copies each name not yet in the
 * storage's my folder into a new document, deleting the source only after its copy succeeds.
 */
package yo.host.migration;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import rs.lib.Library;
import rs.lib.android.util.DocumentFileUtil;
import yo.host.YoHost;
import yo.lib.model.location.database.IOExecutorTask;
import yo.skyeraser.util.FileUtil;

/**
 * Moves the landscapes made before the storage existed, kept in the app's own files, into the
 * storage's "my" folder. A name the storage has already is left where it is.
 */
public class MigrationTask extends IOExecutorTask<Object> {
    @Override
    protected void doRun() {
        Context context = Library.getInstance().getContext();
        File[] files = new File(context.getFilesDir(), "landscapes/my").listFiles();
        // listFiles gives null when the folder does not exist, so there is nothing to move.
        if (files == null) {
            return;
        }
        DocumentFile folder = YoHost.getInstance().getModel().getLandscapeStorage().getFolder("my");
        for (File file : files) {
            if (DocumentFileUtil.findFile(folder, file.getName()) != null) {
                continue;
            }
            DocumentFile destination = folder.createFile("application/octet-stream", file.getName());
            try {
                FileUtil.copy(new FileInputStream(file), context.getContentResolver().openOutputStream(destination.getUri(), "w"));
                file.delete();
            } catch (IOException e) {
                // On failure the partial document is deleted and the source kept for a later run;
                // the loop goes on, so error holds the last failure.
                error = e;
                destination.delete();
            }
        }
    }
}
