/*
 * Orders activity startup: doBeforeCreate may finish the activity and stop everything, doCreate
 * runs next, and the root fragment is added only once the shared load task has finished, whether
 * it had already or finishes later. doDestroy runs after the framework's onDestroy.
 */
package yo.lib.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import rs.lib.task.RsTask;

/**
 * Runs the host's load task, then puts the root fragment into the container view. Subclasses
 * fill in the do* hooks.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Starts from the library logger's debug flag.
     */
    protected boolean debug = rs.lib.Logger.isDebug;
    private final RsTask loadTask;
    private final int containerId;

    public BaseActivity(RsTask loadTask, int containerId) {
        this.loadTask = loadTask;
        this.containerId = containerId;
    }

    protected abstract void doBeforeCreate(Bundle savedInstanceState);

    protected abstract void doCreate(Bundle savedInstanceState);

    protected abstract Fragment createRootFragment(Bundle savedInstanceState);

    protected abstract void doDestroy();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doBeforeCreate(savedInstanceState);
        // A doBeforeCreate that called finish() ends startup here, so neither doCreate nor the
        // load runs.
        if (isFinishing()) {
            return;
        }
        doCreate(savedInstanceState);
        // A task that already finished won't signal again, so the fragment is added at once
        // instead of waiting.
        if (loadTask.isFinished()) {
            onLoadFinish(savedInstanceState);
            return;
        }
        // The listener is added before start(), so a task that finishes inside start still reaches
        // onLoadFinish; addOnce drops it after that one call.
        loadTask.onFinishSignal.addOnce(event -> onLoadFinish(savedInstanceState));
        loadTask.start();
    }

    private void onLoadFinish(Bundle savedInstanceState) {
        // a restored activity gets its fragment back from the fragment manager
        if (isFinishing() || getContentFragment() != null) {
            return;
        }
        // commitNow adds the fragment synchronously, so getContentFragment finds it as soon as
        // this returns.
        getSupportFragmentManager().beginTransaction().add(containerId, createRootFragment(savedInstanceState)).commitNow();
    }

    public Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(containerId);
    }

    /**
     * Results of activities started by the activity itself (not by a fragment) go to the root
     * fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getContentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doDestroy();
    }
}
