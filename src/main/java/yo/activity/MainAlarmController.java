/*
 * Runs an alarm that fires while the main fragment is shown. An alarm intent or an ALARM_ALERT
 * broadcast loads the AlarmInstance, shows a notification on the UI thread and opens the alarm
 * prompt on the app thread. The prompt's result snoozes or dismisses the alarm by broadcasting a
 * state change intent built by AlarmStateManager. An ALARM_DONE broadcast or silenceAlarm closes
 * the prompt. After dismissal, while the activity's wake lock is held, a timer releases it once
 * the screen-off timeout passes without user interaction.
 */
package yo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.concurrent.TimeUnit;

import rs.lib.Logger;
import rs.lib.event.EventListener;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.alarm.AlarmNotifier;
import yo.alarm.lib.AlarmStateManager;
import yo.alarm.lib.AlarmSupport;
import yo.alarm.lib.data.AlarmInstance;
import yo.app.AppController;
import yo.app.model.prompt.AlarmPromptModel;
import yo.host.YoHost;

public class MainAlarmController {
	private final MainFragment fragment;
	private MainActivity getMainActivity() {
		return (MainActivity)fragment.getActivity();
	}

	private AppController getApp() {
		return fragment.getApp();
	}
	private AlarmNotifier alarmNotifier;
	private BroadcastReceiver alarmReceiver;
	/**
	 * Alarm being shown. It is cleared when snoozed or dismissed, so a late prompt result is
	 * ignored.
	 */
	private AlarmInstance alarmInstance;
	/**
	 * Non-null only while a wake lock release countdown is pending.
	 */
	private Timer snoozeTimer;
	private long screenOffTimeoutMs;

	public MainAlarmController(MainFragment fragment) {
		this.fragment = fragment;
		this.alarmNotifier = new AlarmNotifier(fragment.getActivity());
		// Reads the system screen-off timeout. When the setting cannot be read, the -1 default
		// falls back to one minute, 60000 ms.
		this.screenOffTimeoutMs = Settings.System.getLong(this.getMainActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1L);
		if(this.screenOffTimeoutMs == -1L) {
			this.screenOffTimeoutMs = TimeUnit.MINUTES.toMillis(1L);
		}
	}

	/**
	 * Cancels the notification and stops listening for alarm broadcasts; the snooze timer is
	 * cancelled by stop instead.
	 */
	public void dispose() {
		Logger.logTagged("MainAlarmController", "dispose");
		this.alarmNotifier.cancel();
		this.alarmNotifier.dispose();
		this.unregisterReceiver();
	}

	public void handleAlarmIntent(Intent intent) {
		// Registers first, so later ALARM_ALERT and ALARM_DONE broadcasts are received even when
		// the intent has no id. The host must be loaded, or this throws.
		this.registerReceiver();
		if(!YoHost.getInstance().isLoaded()) {
			throw new IllegalStateException("HostModel is not loaded yet");
		}
		if(intent.hasExtra("_id")) {
			this.handleAlarmStart(intent.getLongExtra("_id", -1L));
			return;
		}
		Logger.log("handleAlarmIntent(), alarm intent has NO alarm instance id");
	}

	private void registerReceiver() {
		// A second call keeps the existing receiver rather than registering another.
		if(this.alarmReceiver != null) {
			return;
		}
		Logger.logTagged("MainAlarmController", "registerReceiver");
		this.alarmReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if("deskclock.ALARM_DONE".equals(intent.getAction())) {
					MainAlarmController.this.onAlarmDone(intent);
					return;
				}
				if("deskclock.ALARM_ALERT".equals(intent.getAction())) {
					long instanceId = intent.getLongExtra("instance_id", -1L);
					MainAlarmController.this.onAlarmStarted(instanceId);
				}
			}
		};
		Activity activity = this.fragment.getActivity();
		IntentFilter filter = new IntentFilter("deskclock.ALARM_DONE");
		filter.addAction("deskclock.ALARM_ALERT");
		// RECEIVER_NOT_EXPORTED means other apps cannot deliver these broadcasts to the receiver.
		ContextCompat.registerReceiver(activity, this.alarmReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void onAlarmStarted(long instanceId) {
		Logger.logTagged("MainAlarmController", "onAlarmStarted: %d", instanceId);
		RsUtil.check(instanceId >= 0L, "Invalid instance id " + instanceId);
		// Negative ids are ignored, including the -1 default for a missing extra, as are
		// broadcasts arriving after the fragment is disposed.
		if(instanceId < 0L) {
			return;
		}
		if(fragment.isDisposed()) {
			return;
		}
		this.handleAlarmStart(instanceId);
	}

	private void handleAlarmStart(long alarmInstanceId) {
		Logger.log("handleAlarmStart(), alarmInstance=" + this.alarmInstance + ", alarmInstanceId=" + alarmInstanceId);
		// Replaces any earlier instance. An id with no stored instance ends here with nothing
		// shown.
		this.alarmInstance = AlarmInstance.getInstance(this.getMainActivity().getContentResolver(), alarmInstanceId);
		if(this.alarmInstance == null) {
			return;
		}
		if(!AlarmSupport.isNotificationDisabled()) {
			this.getMainActivity().runOnUiThread(() -> {this.showAlarmNotification();});
		}
		// The prompt is opened on the app thread. Its finish listener is added before start so the
		// finish is delivered to promptListener.
		this.getApp().threadController.post(new Runnable() {
			@Override
			public void run() {
				if(fragment.isDisposed()) {
					return;
				}
				AlarmPromptModel alarmPromptModel = MainAlarmController.this.getApp().getModel().promptController.getAlarmPromptModel();
				alarmPromptModel.onFinish.add(MainAlarmController.this.promptListener);
				alarmPromptModel.start();
			}
		});
	}

	private void showAlarmNotification() {
		this.alarmNotifier.show(this.alarmInstance);
	}

	private void onAlarmDone(Intent intent) {
		Logger.logTagged("MainAlarmController", "onAlarmDone");
		this.getApp().threadController.post(new Runnable() {
			@Override
			public void run() {
				MainAlarmController.this.finishPrompt();
			}
		});
	}

	private void unregisterReceiver() {
		if(this.alarmReceiver == null) {
			return;
		}
		Logger.logTagged("MainAlarmController", "unregisterReceiver");
		this.fragment.getActivity().unregisterReceiver(this.alarmReceiver);
		this.alarmReceiver = null;
	}

	public void stop() {
		this.cancelSnoozeTimer();
		this.unregisterReceiver();
	}

	/**
	 * One-shot: it removes itself and reads the result on the app thread, then acts on the UI
	 * thread. Result 1 snoozes and closes the activity, result 2 dismisses, and any other value
	 * leaves the alarm as is.
	 */
	private EventListener promptListener = new EventListener() {
		@Override
		public void onEvent(Object value) {
			Logger.logTagged("MainAlarmController", "onAlarmPromptFinish");
			AlarmPromptModel model = MainAlarmController.this.getApp().getModel().promptController.getAlarmPromptModel();
			model.onFinish.remove(MainAlarmController.this.promptListener);
			int result = model.result;
			MainAlarmController.this.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(MainAlarmController.this.fragment.isDisposed()) {
						return;
					}
					if(MainAlarmController.this.alarmInstance == null) {
						return;
					}
					if(result == 1) {
						MainAlarmController.this.snoozeAlarm();
						MainAlarmController.this.getMainActivity().finish();
						return;
					}
					if(result == 2) {
						MainAlarmController.this.dismissAlarm();
					}
				}
			});
		}
	};

	/**
	 * Example with the one-minute timeout: if the last interaction was 20000 ms ago, the timer
	 * restarts for 40000 ms; after 60000 ms or more, the wake lock is released. Without a held
	 * lock the countdown simply ends.
	 */
	private EventListener timeoutListener = new EventListener() {
		@Override
		public void onEvent(Object value) {
			if(MainAlarmController.this.snoozeTimer == null) {
				return;
			}
			MainAlarmController.this.cancelSnoozeTimer();
			if(MainAlarmController.this.getMainActivity().isAlarmWakeLockHeld()) {
				long duration = System.currentTimeMillis() - MainAlarmController.this.fragment.getLastUserInteractionTime();
				if(duration >= MainAlarmController.this.screenOffTimeoutMs) {
					MainAlarmController.this.getMainActivity().releaseAlarmWakeLock();
					return;
				}
				MainAlarmController.this.startSnoozeTimer(MainAlarmController.this.screenOffTimeoutMs - duration);
			}
		}
	};

	/**
	 * Releases the wake lock first. If an alarm is shown, it then snoozes it and closes the prompt
	 * on the app thread.
	 */
	public void silenceAlarm() {
		if(this.getMainActivity().isAlarmWakeLockHeld()) {
			this.getMainActivity().releaseAlarmWakeLock();
		}
		if(this.alarmInstance != null) {
			this.snoozeAlarm();
			this.getApp().threadController.post(new Runnable() {
				@Override
				public void run() {
					MainAlarmController.this.finishPrompt();
				}
			});
		}
	}

	private void finishPrompt() {
		if(this.fragment.isDisposed()) {
			return;
		}
		AlarmPromptModel promptModel = this.getApp().getModel().promptController.getAlarmPromptModel();
		if(promptModel.isOpen()) {
			promptModel.close();
		}
	}

	private void dismissAlarm() {
		Logger.log("dismissAlarm()");
		this.alarmNotifier.cancel();
		// The intent is built from the instance before the field is cleared; sending the broadcast
		// performs the state change.
		Intent intent = AlarmStateManager.createStateChangeIntent(this.getMainActivity().getApplicationContext(), "DISMISS_TAG", this.alarmInstance, 7);
		this.alarmInstance = null;
		this.getMainActivity().sendBroadcast(intent);
		// If the screen is still held on, it stays on for one full screen-off timeout, after which
		// timeoutListener decides.
		if(!this.getMainActivity().isAlarmWakeLockHeld()) {
			return;
		}
		this.startSnoozeTimer(this.screenOffTimeoutMs);
	}

	private void startSnoozeTimer(long durationMs) {
		// Cancelling first keeps at most one timer and one listener registration.
		this.cancelSnoozeTimer();
		this.snoozeTimer = new Timer(durationMs, 1);
		this.snoozeTimer.onTick.add(this.timeoutListener);
		this.snoozeTimer.start();
	}

	private void cancelSnoozeTimer() {
		if(this.snoozeTimer != null) {
			this.snoozeTimer.stop();
			this.snoozeTimer.onTick.remove(this.timeoutListener);
			this.snoozeTimer = null;
		}
	}

	private void snoozeAlarm() {
		Logger.log("snoozeAlarm()");
		this.alarmNotifier.cancel();
		// Snoozing gives up the wake lock right away, unlike dismissal, which starts the countdown
		// instead.
		if(this.getMainActivity().isAlarmWakeLockHeld()) {
			this.getMainActivity().releaseAlarmWakeLock();
		}
		Intent intent = AlarmStateManager.createStateChangeIntent(this.getMainActivity().getApplicationContext(), "SNOOZE_TAG", this.alarmInstance, 4);
		this.alarmInstance = null;
		this.getMainActivity().sendBroadcast(intent);
	}
}
