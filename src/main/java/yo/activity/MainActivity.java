/*
 * Hosts either the TV or the phone root fragment through BaseActivity, which receives the host's
 * load task and the dock container id. doBeforeCreate lets only one live instance proceed, using
 * the static ourIsDestroyed shared by all instances, and doDestroy resets it. Pause, resume and
 * configuration changes are published through signals. New intents, window focus, post-resume and
 * back presses are forwarded to the root fragment. An alarm launch turns the screen on and holds a
 * wake lock until releaseAlarmWakeLock.
 */
package yo.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Menu;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import rs.lib.Device;
import rs.lib.Logger;

import yo.app.R;
import yo.host.YoHost;
import yo.lib.android.BaseActivity;
import yo.tv.TvRootFragment;

public class MainActivity extends BaseActivity {
	/**
	 * True when no accepted instance is alive. It starts true so the first launch proceeds, is
	 * cleared by an accepted instance and is set back in that instance's doDestroy.
	 */
	private static boolean ourIsDestroyed = true;
	/**
	 * Marks an instance closed in doBeforeCreate, so its doDestroy leaves ourIsDestroyed alone.
	 */
	private boolean finishRequested;
	/**
	 * Listeners get a ConfigurationChangeEvent wrapping the new Configuration; the pause and
	 * resume signals carry null.
	 */
	public rs.lib.event.Signal configChangedSignal = new rs.lib.event.Signal();
	public rs.lib.event.Signal pauseSignal = new rs.lib.event.Signal();
	public rs.lib.event.Signal resumeSignal = new rs.lib.event.Signal();
	private final ServiceConnection alarmServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Logger.log("Finished binding to AlarmService");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.log("Disconnected from AlarmService");
		}
	};
	private boolean alarmTriggered;
	private PowerManager.WakeLock wakeLock;
	private boolean isDestroyed;
	/**
	 * Starts true so the first onResume dispatches resumeSignal.
	 */
	private boolean paused = true;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
	public MainActivity() {
		super(YoHost.getInstance().loadTask, R.id.dock);
	}

	@Override
	protected void doBeforeCreate(Bundle savedInstanceState) {
		boolean isTaskRoot = this.isTaskRoot();
		boolean isBroughtToFront = (this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
		// a duplicate instance brought on top of a live one is closed right away
		boolean finishRequested = !(ourIsDestroyed && (isTaskRoot || !isBroughtToFront));
		String launchState = String.format("isTaskRoot=%b,isBroughtToFront=%b,ourIsDestroyed=%b", isTaskRoot, isBroughtToFront, ourIsDestroyed);
		if(debug) {
			Logger.log("MainActivity.doBeforeCreate() " + launchState);
		}
		// For example, with no live instance, a launch that is not the task root and carries
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT is still finished, while a task-root launch proceeds
		// whatever its flags.
		if(finishRequested) {
			this.finishRequested = true;
			this.finish();
			return;
		}
		ourIsDestroyed = false;
		// An intent with MainFragment.ACTION_ALARM wakes the device before the UI is built.
		this.alarmTriggered = MainFragment.ACTION_ALARM.equals(this.getIntent().getAction());
		if(this.alarmTriggered) {
			this.acquireAlarmWakeLock();
		}
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.main_activity);
	}

	@Override
	protected Fragment createRootFragment(Bundle savedInstanceState) {
		RootFragment fragment;
		// TV devices get TvRootFragment and the TV theme. Both fragment types are handled as
		// RootFragment by the forwarding methods below.
		if(Device.isTv) {
			fragment = new TvRootFragment();
			this.setTheme(R.style.YoTvTheme);
		}
		else {
			fragment = new MainFragment();
		}
		return fragment;
	}

	@Override
	protected void doDestroy() {
		Logger.log("MainActivity.onDestroy()");
		this.isDestroyed = true;
		// A finished duplicate must not mark the live instance as gone, or the next launch would
		// be accepted beside it.
		if(!this.finishRequested) {
			ourIsDestroyed = true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Nothing is forwarded after destroy, or when the fragment is no longer attached to an
		// activity.
		if(this.getRootFragment() != null) {
			if(this.getRootFragment().getActivity() == null) {
				return;
			}
			this.getRootFragment().onNewIntent(intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.paused = true;
		this.pauseSignal.dispatch(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dispatches only on a real change from paused to resumed, so listeners get one resume per
		// pause.
		if(!this.paused) {
			return;
		}
		this.paused = false;
		this.resumeSignal.dispatch(null);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.log("MainActivity.onRestart()");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(this.getRootFragment() != null) {
			this.getRootFragment().onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		if(this.getRootFragment() != null) {
			this.getRootFragment().onPostResume();
		}
	}

	@Override
	public void onBackPressed() {
		// The root fragment may consume the press first. When the activity is paused it is
		// finished directly; otherwise default handling applies.
		if(this.getRootFragment() == null) {
			return;
		}
		if(this.getRootFragment().onBackPressed()) {
			return;
		}
		if(this.paused) {
			this.finish();
			return;
		}
		super.onBackPressed();
	}

	private RootFragment getRootFragment() {
		// Returns null once doDestroy has run, which is why every forwarding method checks for
		// null.
		if(this.isDestroyed) {
			return null;
		}
		return (RootFragment)this.getContentFragment();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConfigurationChangeEvent event = new ConfigurationChangeEvent(newConfig);
		this.configChangedSignal.dispatch(event);
	}

	public boolean isPaused() {
		return this.paused;
	}

	public void acquireAlarmWakeLock() {
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		// The window flags light the screen and show the activity over the keyguard. The wake lock
		// with ACQUIRE_CAUSES_WAKEUP turns the screen on and is tagged with the class's simple
		// name.
		PowerManager powerManager = (PowerManager)this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		Logger.log("acquireWakeLock(): creating wake lock ...");
        //noinspection deprecation
		this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass().getSimpleName());
		if(!this.wakeLock.isHeld()) {
			this.wakeLock.acquire();
		}
	}

	public void releaseAlarmWakeLock() {
		Logger.log("releaseAlarmWakeLock()");
		this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		// The lock is dropped only when it is held. isAlarmWakeLockHeld returns true for as long
		// as the lock object is kept.
		if(this.wakeLock.isHeld()) {
			this.wakeLock.release();
			this.wakeLock = null;
		}
	}

	public boolean isAlarmWakeLockHeld() {
		return this.wakeLock != null;
	}
}
