/*
 * createStateChangeIntent builds an explicit broadcast to this receiver with a tag, the instance
 * id and the new state. onReceive checks the action, logs the values and writes the state into
 * that instance's row through AlarmProvider.
 */
package yo.alarm.lib;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import rs.lib.Logger;
import yo.alarm.lib.data.AlarmInstance;
import yo.alarm.lib.data.AlarmProvider;

/**
 * Records the new state of an alarm instance (4 snoozed, 7 dismissed) that a state change
 * broadcast carries.
 */
public class AlarmStateManager extends BroadcastReceiver {
    private static final String ACTION_CHANGE_STATE = "yo.alarm.CHANGE_STATE";

    public static Intent createStateChangeIntent(Context context, String tag, AlarmInstance instance, Integer state) {
        // An explicit component, so only this receiver gets the broadcast.
        Intent intent = new Intent(context, AlarmStateManager.class);
        intent.setAction(ACTION_CHANGE_STATE);
        intent.putExtra("tag", tag);
        intent.putExtra("instance_id", instance.id);
        // state is unboxed here, so it must not be null.
        intent.putExtra("state", state.intValue());
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!ACTION_CHANGE_STATE.equals(intent.getAction())) {
            return;
        }
        // A missing id or state reads as -1; the update still runs with those values.
        long id = intent.getLongExtra("instance_id", -1L);
        int state = intent.getIntExtra("state", -1);
        Logger.log("AlarmStateManager: " + intent.getStringExtra("tag") + ", instance " + id + " state " + state);
        ContentValues values = new ContentValues();
        values.put("state", state);
        // The id goes in as a selection argument; when no row matches, nothing changes.
        context.getContentResolver().update(AlarmProvider.INSTANCES_URI, values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
