/*
 * A linear search that takes its test as a Condition subclass, which reads the current element
 * from its item field.
 */
package rs.lib.collection;

import java.util.List;

public class ListUtil {
    /**
     * The first item for which the condition holds, or null.
     */
    public static <T> T findFirst(List<T> list, Condition<T> condition) {
        for (T item : list) {
            // The one Condition instance is reused for every element, so after the call item holds
            // the last element tested.
            condition.item = item;
            if (condition.condition()) {
                return item;
            }
        }
        return null;
    }

    public abstract static class Condition<T> {
        protected T item;

        protected abstract boolean condition();
    }
}
