/*
 * Task that does no work and completes as soon as it starts.
 */
package yo.activity;

import android.content.Context;

import rs.lib.task.RsTask;

public class StartTask extends RsTask {

    public StartTask(Context context) {
    }

    @Override
    protected void doStart() {
        done();
    }
}
