/*
 * Drives one headless launch: seeds an optional alarm row, builds the launch intent from system
 * properties, runs the launcher activity through setup, drains the main looper, then prints the
 * activity state, dock fragment, showing dialogs, any snackbar, in-app update flows and
 * notifications.
 */
package yo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import yo.alarm.lib.data.AlarmProvider;

/**
 * The start command (see README): launches the app's launcher activity under Robolectric, takes it
 * to resumed and prints what shows. System properties: start.action and start.extras
 * ("key=value,..."; whole numbers go in as long) for the launch intent, start.alarm ("id:label") to
 * keep an alarm instance first.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Registers the external storage documents provider under its authority so document uris
        // with that authority resolve during the run.
        Robolectric.setupContentProvider(ExternalStorageProvider.class, "com.android.externalstorage.documents");
        String alarm = System.getProperty("start.alarm", "");
        if (!alarm.isEmpty()) {
            ContentValues values = new ContentValues();
            // The id is what precedes the first colon and the label what follows, e.g. 7:Wake up
            // gives _id 7 and label Wake up; a value without a colon makes substring throw.
            values.put("_id", Long.parseLong(alarm.substring(0, alarm.indexOf(':'))));
            values.put("label", alarm.substring(alarm.indexOf(':') + 1));
            values.put("time", System.currentTimeMillis());
            values.put("state", 5);
            // Inserted before the activity is built, so the row is there when the app starts
            // reading.
            RuntimeEnvironment.getApplication().getContentResolver().insert(AlarmProvider.INSTANCES_URI, values);
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yo.app");
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty()) {
            // An empty property keeps the launcher intent's own action.
            intent.setAction(action);
        }
        // Example: count=3,name=x,y gives long count 3 and string name x; y has no = and is
        // skipped, as is the one empty entry of an unset property, and a=b=c gives key a the value
        // b=c.
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (extra.contains("=")) {
                String key = extra.substring(0, extra.indexOf('='));
                String value = extra.substring(extra.indexOf('=') + 1);
                // Only an optional minus and digits count as a number, so 1.5 stays a string;
                // digits beyond long range make parseLong throw.
                if (value.matches("-?\\d+")) {
                    intent.putExtra(key, Long.parseLong(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        // The class is loaded by the name in the launcher intent's component, so buildActivity
        // gets the concrete activity type.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        // Runs all work already posted to the main looper, such as task finish callbacks, so the
        // printout shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? ", finishing" : ", resumed"));
        if (activity instanceof FragmentActivity) {
            // Prints the fragment in R.id.dock, or null when there is none.
            System.out.println("dock: " + ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.dock));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps dialogs shown earlier even after dismissal, so only those
            // still showing are printed.
            if (dialog.isShowing()) {
                System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        View snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        if (snackbar != null) {
            // Printing the text view's parent includes its siblings, such as an action button.
            System.out.println("snackbar: " + texts((View) snackbar.getParent()));
        }
        // fake is null when nothing asked for an update manager.
        if (ShadowAppUpdateManagerFactory.fake != null && ShadowAppUpdateManagerFactory.fake.isConfirmationDialogVisible()) {
            System.out.println("play store: update confirmation shown");
        }
        if (ShadowAppUpdateManagerFactory.fake != null && ShadowAppUpdateManagerFactory.fake.isImmediateFlowVisible()) {
            System.out.println("play store: immediate update shown");
        }
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // A missing title or text prints as null in its place.
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /**
     * Collects visible non-empty texts depth first, e.g. a dialog with message Alarm and button
     * Snooze gives "Alarm | [Snooze] ".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            boolean shown = view.getVisibility() == View.VISIBLE && text.length() > 0;
            // Button extends TextView, so buttons are set apart here and never reach the group
            // branch.
            return shown ? (view instanceof Button ? "[" + text + "] " : text + " | ") : "";
        }
        StringBuilder builder = new StringBuilder();
        // A view that is neither a text view nor a group adds nothing.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                builder.append(texts(group.getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
