/*
 * Imports landscape files into the app's landscape storage and reports progress, messages and
 * restored results through LiveData. startImport loads a single landscape, but first routes the
 * user to grant storage access when scoped storage is not yet available, keeping the URI in
 * pendingUri until onActivityResult resumes it. importLandscapesFromUri scans a chosen document
 * tree on a background IOExecutorTask, moves the found files into category folders, and then sets
 * the restored source and a summary message on the main thread. Callers inject the navigation,
 * progress and message channels before use.
 */
package yo.host.ui.landscape.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;

import androidx.lifecycle.LiveData;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import rs.lib.LibContext;
import rs.lib.android.util.DocumentFileUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.Translations;

import yo.host.YoHost;
import yo.host.ui.landscape.LandscapeLoadTask;
import yo.host.ui.landscape.LandscapeStorage;
import yo.host.ui.landscape.viewmodel.state.Message;
import yo.host.ui.landscape.viewmodel.state.NavigationRequest;
import yo.host.ui.landscape.viewmodel.state.ProgressState;
import yo.lib.model.location.database.IOExecutorTask;

/**
 * Controls landscape import process
 */
public class ImportLandscapeController {

    /**
     * Non-null only while a tree import is running; the assertion in importLandscapesFromUri
     * allows only one at a time.
     */
    private IOExecutorTask<List<CategorizedFile>> importTask;
    private MutableLiveData<ProgressState> progressStates;
    private MutableLiveData<Message> messages;

    /**
     * Outputs for observers: the URI of a loaded landscape and the source ("author" or "recent")
     * of what was restored.
     */
    private MutableLiveData<Uri> restoredUri = new MutableLiveData<>();
    private MutableLiveData<String> restoredSource = new MutableLiveData<>();
    private MutableLiveData<NavigationRequest> navigationRequests;
    /**
     * App context taken from LibContext when the controller is constructed.
     */
    private Context context = LibContext.getInstance().getContext();
    /**
     * The URI kept while the user grants storage access; request 12 resumes with it.
     */
    private Uri pendingUri;

    public void startImport(Uri uri) {
        rs.lib.util.Assert.assertMainThread();
        LandscapeStorage storage = YoHost.getInstance().getModel().getLandscapeStorage();
        if (rs.lib.Lib.isScopedStorage && !storage.isAvailable()) {
            // hang onto original uri so that we can carry on the import when storage becomes available
            pendingUri = uri;

            NavigationRequest request = new NavigationRequest();

            Bundle extras = new Bundle();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // EXTRA_INITIAL_URI exists from Android O, so older versions open the picker
                // without a starting location.
                Uri storageUri = Uri.parse("content://com.android.externalstorage.documents/root/primary");
                extras.putParcelable(DocumentsContract.EXTRA_INITIAL_URI, storageUri);
            }
            request.extras = extras;
            // Action 12 matches the request code that onActivityResult uses to resume the pending
            // import.
            request.action = 12;
            navigationRequests.setValue(request);
            return;
        }

        progressStates.setValue(ProgressState.IN_PROGRESS);
        loadLandscape(uri);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        rs.lib.util.Assert.assertMainThread();
        // Any result other than RESULT_OK ends both flows with no further state change.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 12) {
            loadLandscape(pendingUri);
        } else if (requestCode == 13) {
            importLandscapesFromUri(data.getData());
        }
    }

    public void importLandscapesFromUri(Uri uri) {
        rs.lib.Lib.log("ImportLandscapeController", "importLandscapesFromUri: %s", uri);
        rs.lib.util.Assert.assertMainThread();
        rs.lib.util.Assert.assertNull(importTask, "Ouch!");
        progressStates.setValue(new ProgressState(true, "Подождите ..."));
        importTask = new IOExecutorTask<List<CategorizedFile>>() {
            @Override
            protected void doRun() {
                LandscapeStorage storage = YoHost.getInstance().getModel().getLandscapeStorage();
                List<CategorizedFile> files = new ArrayList<CategorizedFile>();
                // The root of the chosen tree is checked first for a folder named "YoWindow".
                DocumentFile uriDir = DocumentFile.fromTreeUri(context, uri);
                DocumentFile yowindowDir = uriDir.findFile("YoWindow");
                if (yowindowDir != null && yowindowDir.isDirectory()) {
                    collectLandscapeFiles(yowindowDir, files);
                }

                // The same lookup is then repeated for each immediate subdirectory, only one level
                // deep.
                List<DocumentFile> subDirs = DocumentFileUtil.listDirectories(uriDir);
                for (int i = 0; i < subDirs.size(); i++) {
                    DocumentFile dir = subDirs.get(i);
                    yowindowDir = dir.findFile("YoWindow");
                    if (yowindowDir == null || !yowindowDir.isDirectory()) {
                        continue;
                    }
                    collectLandscapeFiles(yowindowDir, files);
                }

                rs.lib.Lib.info("ImportLandscapeController", "importLandscapesFromUri: found %d files", files.size());

                List<CategorizedFile> importedFiles = new ArrayList<CategorizedFile>();
                for (int i = 0; i < files.size(); i++) {
                    CategorizedFile entry = files.get(i);
                    // Each file is copied into the storage folder for its category.
                    DocumentFile destinationFolder = storage.getFolder(entry.category);
                    String name = entry.file.getName();
                    DocumentFile destinationFile = DocumentFileUtil.findFile(destinationFolder, name);
                    // A file whose name already exists at the destination is skipped: it is not
                    // overwritten, it is not counted as imported, and its source is kept.
                    if (destinationFile != null) {
                        rs.lib.Lib.info("ImportLandscapeController", "importLandscapesFromUri: skipping %s", name);
                        continue;
                    }
                    destinationFile = destinationFolder.createFile("application/yowindow", name);

                    try {
                        OutputStream output = context.getContentResolver().openOutputStream(destinationFile.getUri(), "w");
                        InputStream input = context.getContentResolver().openInputStream(entry.file.getUri());
                        yo.skyeraser.util.FileUtil.copy(input, output);
                        importedFiles.add(entry);
                    } catch (IOException e) {
                        rs.lib.Lib.logError("importLandscapesFromUri", e);
                        destinationFile.delete();
                    }
                }

                rs.lib.Lib.info("ImportLandscapeController", "importLandscapesFromUri: copied %d files", importedFiles.size());

                // Only files that copied successfully are deleted from the source, so the import
                // acts as a move.
                for (int i = 0; i < importedFiles.size(); i++) {
                    importedFiles.get(i).file.delete();
                }

                setResult(importedFiles);
            }
        };
        // Runs once on finish; onImportFinished reads the result and then clears importTask, which
        // allows the next import.
        importTask.onFinishSignal.addOnce(signal -> onImportFinished((Event) signal));
        importTask.start();
    }

    private void onImportFinished(Event signal) {
        List<CategorizedFile> files = importTask.getResult();
        importTask = null;
        progressStates.setValue(new ProgressState(false));

        boolean containsAuthorLandscapes = rs.lib.collection.ListUtil.findFirst(files, new rs.lib.collection.ListUtil.Condition<CategorizedFile>() {
            @Override
            protected boolean condition() {
                return item.category.equals("my");
            }
        }) != null;

        boolean containsRecentLandscapes = rs.lib.collection.ListUtil.findFirst(files, new rs.lib.collection.ListUtil.Condition<CategorizedFile>() {
            @Override
            protected boolean condition() {
                return item.category.equals("imported");
            }
        }) != null;

        // If both categories are found, "recent" is set last and is what observers end up with.
        if (containsAuthorLandscapes) {
            restoredSource.setValue("author");
        }

        if (containsRecentLandscapes) {
            restoredSource.setValue("recent");
        }

        // Either way the progress indicator has already been cleared above, and a message reports
        // whether anything was restored.
        if (!containsAuthorLandscapes && !containsRecentLandscapes) {
            messages.setValue(new Message(Translations.get("No landscapes found"), 1));
        } else {
            messages.setValue(new Message(Translations.get("Your landscapes restored"), 1));
        }
    }

    /**
     * Looks only in the "my" subfolder and takes its files ending in "yla", tagging each as "my";
     * if that subfolder is missing, nothing is added.
     */
    private static void collectLandscapeFiles(DocumentFile yoWindow, List<CategorizedFile> files) {
        DocumentFile srcFolder = DocumentFileUtil.findDirectory(yoWindow, "my");
        if (srcFolder == null) {
            return;
        }
        List<DocumentFile> documents = DocumentFileUtil.listFilesWithExtension(srcFolder, "yla");
        for (int i = 0; i < documents.size(); i++) {
            files.add(new CategorizedFile(documents.get(i), "my"));
        }
    }

    private void loadLandscape(Uri uri) {
        rs.lib.util.Assert.assertMainThread();
        LandscapeLoadTask task = new LandscapeLoadTask(uri);
        task.onFinishSignal.add(new EventListener() {
            @Override
            public void onEvent(Object event) {
                onLoadFinished((Event) event);
            }

            public void onLoadFinished(Event event) {
                // The listener removes itself, so each task reports at most once.
                task.onFinishSignal.remove(this);
                ImportLandscapeController.this.progressStates.setValue(ProgressState.IDLE);
                // Progress is reset before the error check, so a failed load clears the indicator
                // but publishes no source or URI.
                if (task.getError() != null) {
                    return;
                }
                restoredSource.setValue("recent");
                restoredUri.setValue(task.getUri());
            }
        });
        task.start();
    }

    public void setNavigationRequests(MutableLiveData<NavigationRequest> navigationRequests) {
        this.navigationRequests = navigationRequests;
    }

    public void setProgressStates(MutableLiveData<ProgressState> progressStates) {
        this.progressStates = progressStates;
    }

    public void setMessages(MutableLiveData<Message> messages) {
        this.messages = messages;
    }

    public LiveData<Uri> getRestoredUri() {
        return this.restoredUri;
    }

    public LiveData<String> getRestoredSource() {
        return this.restoredSource;
    }

    /**
     * Pairs a found document with the storage category it should be copied into.
     */
    private static class CategorizedFile {
        DocumentFile file;
        String category;

        public CategorizedFile(DocumentFile file, String category) {
            this.file = file;
            this.category = category;
        }
    }
}
