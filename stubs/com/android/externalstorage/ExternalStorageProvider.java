// Stand-in for the device's external-storage documents provider (authority
// com.android.externalstorage.documents), which Robolectric lacks: the documents are the files
// under Environment.getExternalStorageDirectory(), with ids "primary:<relative path>".
// Tests and the start command register it; the app does not declare it.
package com.android.externalstorage;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

// Robolectric's ContentResolver hands query(uri, projection, selection, args, sort) to the provider as
// it is, which DocumentsProvider refuses (it takes the Bundle form only); this front passes it on.
public class ExternalStorageProvider extends ContentProvider {
    private final ExternalStorageDocuments documents = new ExternalStorageDocuments();

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        documents.attachInfo(context, info);
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, its arguments and the sort order are dropped here, so rows come back
        // unfiltered and unsorted.
        return documents.query(uri, projection, (Bundle) null, null);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return documents.call(method, arg, extras);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return documents.openFile(uri, mode);
    }

    @Override
    public String getType(Uri uri) {
        return documents.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

class ExternalStorageDocuments extends DocumentsProvider {
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // declared so on the device; DocumentsProvider refuses to start otherwise
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private File getRoot() {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        return root;
    }

    private File getFile(String documentId) {
        return new File(getRoot(), documentId.substring(documentId.indexOf(':') + 1));
    }

    private String getDocumentId(File file) {
        String path = file.getAbsolutePath().substring(getRoot().getAbsolutePath().length());
        return "primary:" + (path.startsWith("/") ? path.substring(1) : path);
    }

    private void addRow(MatrixCursor cursor, File file) {
        boolean dir = file.isDirectory();
        // Every file gets application/octet-stream, where the device provider takes the MIME type
        // from the name's extension; no rename, copy or move flags are set, and
        // DocumentsProvider's own versions of those calls throw.
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, getDocumentId(file))
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, dir ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | (dir ? Document.FLAG_DIR_SUPPORTS_CREATE : 0))
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE, Root.COLUMN_FLAGS});
        cursor.newRow().add(Root.COLUMN_ROOT_ID, "primary").add(Root.COLUMN_DOCUMENT_ID, "primary:")
                .add(Root.COLUMN_TITLE, "Internal storage").add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD);
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File file = getFile(documentId);
        // A missing document gives an empty cursor in this stub, while the device provider throws
        // FileNotFoundException.
        if (file.exists()) {
            addRow(cursor, file);
        }
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File[] files = getFile(parentDocumentId).listFiles();
        for (File file : files != null ? files : new File[0]) {
            addRow(cursor, file);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File file = new File(getFile(parentDocumentId), displayName);
        try {
            boolean made = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
            // A name already taken fails here, where the device provider picks a free name
            // instead, such as "name (1)".
            if (!made) {
                throw new FileNotFoundException("can't make " + file);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return getDocumentId(file);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!delete(getFile(documentId))) {
            throw new FileNotFoundException("can't delete " + documentId);
        }
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        for (File child : children != null ? children : new File[0]) {
            delete(child);
        }
        return file.delete();
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId);
    }
}
