/*
 * Base for an app hosted in a fragment: it owns an app model and a main-looper handler for posting
 * work, and subclasses set themselves up in init and supply permission and event handling.
 */
package yo.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import yo.app.model.AppModel;

/**
 * The app running in a host (the fragment in host). Its thread is the main thread.
 */
public abstract class AppController {
    public Object host;
    public final Handler threadController = new Handler(Looper.getMainLooper());
    protected final Context context;
    private final AppModel model = new AppModel();

    public AppController(Context context, String id) {
        this.context = context;
        // init runs inside this constructor, before any subclass field initializer or constructor
        // body, so it must not read subclass fields.
        init();
    }

    protected abstract void init();

    /**
     * Drops the work posted to the app thread and not run yet.
     */
    public void dispose() {
        threadController.removeCallbacksAndMessages(null);
    }

    public abstract void requestPermissions(String[] permissions, PermissionListener listener);

    public abstract void setListener(PermissionListener listener);

    public abstract void notifyEvent(int event);

    public AppModel getModel() {
        return model;
    }
}
