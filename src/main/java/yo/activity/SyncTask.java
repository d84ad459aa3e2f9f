/*
 * Task that runs each given runnable immediately on the calling thread and reports itself as not
 * asynchronous.
 */
package yo.activity;

import rs.lib.task.RsTask;

import yo.app.AppController;

public class SyncTask extends RsTask {
    public long value;

    public SyncTask(AppController app) {
    }

    public void runNow(Runnable runnable) {
        runnable.run();
    }

    public boolean isAsync() {
        return false;
    }
}
