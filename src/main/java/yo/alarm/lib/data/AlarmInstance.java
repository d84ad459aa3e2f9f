/*
 * A plain row object for one alarm instance, with a lookup that reads a single row by id from
 * AlarmProvider.
 */
package yo.alarm.lib.data;

import android.content.ContentResolver;
import android.database.Cursor;

/**
 * One ringing of an alarm, as AlarmProvider keeps it.
 */
public class AlarmInstance {
    public long id;
    public long time;
    public String label;
    public int state;

    /**
     * The instance with that id, or null.
     */
    public static AlarmInstance getInstance(ContentResolver resolver, long id) {
        // try-with-resources closes the cursor on every return and accepts a null cursor.
        try (Cursor cursor = resolver.query(AlarmProvider.INSTANCES_URI, new String[]{"_id", "time", "label", "state"}, "_id = ?", new String[]{String.valueOf(id)}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            AlarmInstance instance = new AlarmInstance();
            // Columns are read by position, so they must stay in the order of the projection
            // above.
            instance.id = cursor.getLong(0);
            instance.time = cursor.getLong(1);
            instance.label = cursor.getString(2);
            instance.state = cursor.getInt(3);
            return instance;
        }
    }
}
