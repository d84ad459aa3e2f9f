/*
 * Gets called with the value of each dispatch it is registered for.
 */
package rs.lib.event;

public interface EventListener {
    void onEvent(Object event);
}
