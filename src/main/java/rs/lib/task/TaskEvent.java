/*
 * The event sent when a task finishes; it carries the task.
 */
package rs.lib.task;

import rs.lib.event.Event;

public class TaskEvent extends Event {
    public final RsTask task;

    public TaskEvent(RsTask task) {
        this.task = task;
    }
}
