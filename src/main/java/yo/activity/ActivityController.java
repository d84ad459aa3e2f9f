/*
 * Controller whose lifecycle hooks all do nothing; it ignores the app and start task, and isBusy
 * always returns false.
 */
package yo.activity;

import yo.app.AppController;

public class ActivityController {

    public ActivityController(AppController app) {

    }

    public void onStart() {

    }

    public void setStartTask(StartTask startTask) {

    }

    public void onStop() {

    }

    public boolean isBusy() {
        return false;
    }

    public void onDestroy() {

    }
}
