/*
 * Holds the process-wide host: the constructor records the latest instance for geti() and builds
 * the host model, and loadTask creates and starts the remote config controller. isLoaded reports
 * whether that task has finished.
 */
package yo.host;

import android.content.Context;

import rs.lib.task.RsTask;
import yo.host.model.HostModel;

/**
 * The app's host: its model, and the load task that starts remote config.
 */
public class Host {
    private static Host instance;
    public final RsTask loadTask = new RsTask() {
        @Override
        protected void doStart() {
            remoteConfigController = new RemoteConfigController();
            remoteConfigController.start();
            // done() follows start() directly, so the task finishes within its own start;
            // getRemoteConfigController returns null until then.
            done();
        }
    };
    private final Context context;
    private final HostModel model;
    private RemoteConfigController remoteConfigController;

    public Host(Context context) {
        instance = this;
        this.context = context;
        this.model = new HostModel(context);
    }

    public static Host geti() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public HostModel getModel() {
        return model;
    }

    public boolean isLoaded() {
        return loadTask.isFinished();
    }

    public RemoteConfigController getRemoteConfigController() {
        return remoteConfigController;
    }
}
