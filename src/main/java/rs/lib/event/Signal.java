/*
 * Keeps every listener in listeners, and those to be dropped after one call in onceListeners as
 * well. remove and removeAll clear both lists, so they stay in step. A listener added twice has
 * two entries and is called twice per dispatch, while remove drops only one of them.
 */
package rs.lib.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls its listeners in the order they were added. A listener added with addOnce is removed
 * before its first call. Listeners may add or remove listeners while a dispatch runs; the
 * dispatch goes over the listeners it started with.
 */
public class Signal<T> {
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<EventListener> onceListeners = new ArrayList<>();

    public void add(EventListener listener) {
        listeners.add(listener);
    }

    public void addOnce(EventListener listener) {
        // A once listener sits in both lists; dispatch uses onceListeners to tell when to drop it.
        add(listener);
        onceListeners.add(listener);
    }

    public void remove(EventListener listener) {
        listeners.remove(listener);
        onceListeners.remove(listener);
    }

    public void removeAll() {
        listeners.clear();
        onceListeners.clear();
    }

    public void dispatch() {
        dispatch(null);
    }

    public void fire() {
        dispatch(null);
    }

    public void dispatch(T value) {
        // Looping over a copy lets listeners change the list during dispatch without a
        // ConcurrentModificationException.
        for (EventListener listener : new ArrayList<>(listeners)) {
            // skips listeners removed by an earlier listener of this dispatch
            if (!listeners.contains(listener)) {
                continue;
            }
            // Removed before the call, so a once listener that dispatches again from its own
            // onEvent is not called twice.
            if (onceListeners.remove(listener)) {
                listeners.remove(listener);
            }
            listener.onEvent(value);
        }
    }
}
