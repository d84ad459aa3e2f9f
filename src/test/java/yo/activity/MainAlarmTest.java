/*
 * Starts MainActivity with an alarm-triggered intent and checks the alarm prompt it shows. launch
 * may first store an alarm instance in AlarmProvider under the given id; prompt then expects a
 * showing dialog, a held wake lock and a notification titled with the alarm label. Snooze stores
 * state 4, releases the wake lock, clears notifications and finishes; Dismiss stores state 7 and
 * keeps the wake lock for 60 seconds more. For an id with no stored instance nothing is shown.
 */
package yo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import yo.alarm.lib.data.AlarmInstance;
import yo.alarm.lib.data.AlarmProvider;

@RunWith(RobolectricTestRunner.class)
public class MainAlarmTest {
    /**
     * Set by launch and destroyed after each test, so every test must call launch.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity launch(long id, boolean stored) {
        if (stored) {
            ContentValues values = new ContentValues();
            // The same id goes into the stored row and the intent extra; unknownIdShowsNothing
            // stores nothing so the lookup misses.
            values.put("_id", id);
            values.put("time", System.currentTimeMillis());
            values.put("label", "Wake up");
            // Stored in state 5 before the alarm fires; the tests compare later states against
            // rows read back by state().
            values.put("state", 5);
            RuntimeEnvironment.getApplication().getContentResolver().insert(AlarmProvider.INSTANCES_URI, values);
        }
        Intent intent = new Intent("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED").putExtra("_id", id);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Lets posted work finish so the dialog, notification and wake lock exist before prompt
        // checks them.
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    private static AlertDialog prompt(MainActivity activity) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The wake lock must already be held while the prompt shows, before any button is pressed.
        assertTrue(activity.isAlarmWakeLockHeld());
        assertEquals("Wake up", notifications().getAllNotifications().get(0).extras.getCharSequence("android.title").toString());
        return dialog;
    }

    private static int state(long id) {
        return AlarmInstance.getInstance(RuntimeEnvironment.getApplication().getContentResolver(), id).state;
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    @Test
    public void snoozeRecordsStateReleasesWakeLockAndFinishes() {
        MainActivity activity = launch(7, true);
        AlertDialog dialog = prompt(activity);
        assertEquals("Snooze", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Snooze moves the stored row from state 5 to 4.
        assertEquals(4, state(7));
        assertFalse(activity.isAlarmWakeLockHeld());
        assertTrue(activity.isFinishing());
        assertEquals(0, notifications().size());
    }

    @Test
    public void dismissKeepsScreenOnForOneTimeout() {
        MainActivity activity = launch(8, true);
        AlertDialog dialog = prompt(activity);
        assertEquals("Dismiss", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(7, state(8));
        // Dismiss moves the row to state 7 but keeps the activity alive, unlike snooze.
        assertFalse(activity.isFinishing());
        // At 59 seconds the lock is still held; one more second, 60 in all, releases it.
        shadowOf(Looper.getMainLooper()).idleFor(59, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(activity.isAlarmWakeLockHeld());
        shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(activity.isAlarmWakeLockHeld());
    }

    @Test
    public void unknownIdShowsNothing() {
        launch(9, false);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, notifications().size());
    }
}
