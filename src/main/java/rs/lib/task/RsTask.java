/*
 * The base task: subclasses do their work in doStart and must call done() when they finish, which
 * tells the onFinishSignal listeners. The started and finished flags make both calls one-shot.
 */
package rs.lib.task;

import rs.lib.event.Event;
import rs.lib.event.Signal;

/**
 * start() runs doStart() once; the task ends with done(), which dispatches onFinishSignal once.
 */
public class RsTask {
    public final Signal<Event> onFinishSignal = new Signal<>();
    /**
     * Nothing here sets it; subclasses do.
     */
    protected boolean myIsCancelled;
    /**
     * Subclasses set this when they fail and still call done().
     */
    protected Exception error;
    private boolean started;
    private boolean finished;

    public void start() {
        // A second start() does nothing, so doStart runs at most once.
        if (started) {
            return;
        }
        started = true;
        doStart();
    }

    protected void doStart() {
    }

    public void done() {
        if (finished) {
            return;
        }
        finished = true;
        // Listeners get a TaskEvent whose task is this one.
        onFinishSignal.dispatch(new TaskEvent(this));
    }

    public Exception getError() {
        return error;
    }

    public boolean isCancelled() {
        return myIsCancelled;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }
}
