/*
 * Shows one ongoing, high-importance notification for a ringing alarm and cancels it later. The
 * channel is created on each show where channels exist, and the notification always uses the same
 * id. dispose drops the activity and manager references.
 */
package yo.alarm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import yo.alarm.lib.data.AlarmInstance;
import yo.app.R;

/**
 * The notification of a ringing alarm: its label and time.
 */
public class AlarmNotifier {
    private static final String CHANNEL_ID = "alarm";
    /**
     * One fixed id, so a new alarm's notification replaces the previous one and cancel removes
     * whichever is shown.
     */
    private static final int NOTIFICATION_ID = 1;
    private Activity activity;
    private NotificationManager manager;

    public AlarmNotifier(Activity activity) {
        this.activity = activity;
        this.manager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
    }

    public void show(AlarmInstance instance) {
        // Channels exist from API 26; creating an existing channel id again does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Alarm", NotificationManager.IMPORTANCE_HIGH));
        }
        Notification notification = new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(instance.label)
                .setContentText(DateFormat.getTimeFormat(activity).format(instance.time))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setOngoing(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    public void cancel() {
        manager.cancel(NOTIFICATION_ID);
    }

    public void dispose() {
        // show and cancel use manager, which is null after this.
        activity = null;
        manager = null;
    }
}
