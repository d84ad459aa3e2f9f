/*
 * Stores alarm instances in one SQLite table and serves it through the content provider calls.
 * Every call goes to that table whatever the uri, with the selection passed through.
 */
package yo.alarm.lib.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The alarm instances: content://yo.app.alarms/instances, one row each (_id, time, label, state).
 */
public class AlarmProvider extends ContentProvider {
    public static final Uri INSTANCES_URI = Uri.parse("content://yo.app.alarms/instances");
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database opens lazily, on the first read or write.
        helper = new SQLiteOpenHelper(getContext(), "alarms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY, time INTEGER, label TEXT, state INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is not examined: every call queries the instances table.
        return helper.getReadableDatabase().query("instances", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to INSTANCES_URI as its last path segment.
        return ContentUris.withAppendedId(INSTANCES_URI, helper.getWritableDatabase().insert("instances", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update("instances", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("instances", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }
}
