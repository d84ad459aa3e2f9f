/*
 * pending counts the children still running. One shared listener counts it down and calls doFinish
 * when it reaches zero. Subclasses override doInit to add children and doFinish to act before
 * done.
 */
package rs.lib.task;

import java.util.ArrayList;
import java.util.List;

import rs.lib.event.EventListener;

/**
 * Runs doInit(), then its children side by side, and finishes through doFinish() once every child
 * has finished.
 */
public class CompositeTask extends RsTask {
    private final List<RsTask> children = new ArrayList<>();
    private int pending;

    public void add(RsTask task) {
        children.add(task);
    }

    protected void doInit() {
    }

    @Override
    protected void doStart() {
        doInit();
        // Counted after doInit, so children that doInit adds are included.
        pending = children.size();
        if (pending == 0) {
            // With no children the task finishes at once, with its own event.
            doFinish(new TaskEvent(this));
            return;
        }
        // One listener serves every child, and each child registers it once, so each child counts
        // down once.
        EventListener childListener = event -> {
            pending--;
            if (pending == 0) {
                // The event passed on is that of the last child to finish, not this task's.
                doFinish((TaskEvent) event);
            }
        };
        // Looping over a copy keeps the loop stable if a child adds a sibling while starting; such
        // a sibling is neither counted nor started. A child that finishes inside start() counts
        // down at once.
        for (RsTask child : new ArrayList<>(children)) {
            child.onFinishSignal.addOnce(childListener);
            child.start();
        }
    }

    protected void doFinish(TaskEvent e) {
        done();
    }
}
