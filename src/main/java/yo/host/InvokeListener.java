/*
 * Adapts a Kotlin one-argument function to the EventListener interface by passing every received
 * event straight to that function.
 */
package yo.host;

import kotlin.jvm.functions.Function1;
import rs.lib.event.EventListener;

final class InvokeListener implements EventListener {
    private final Function1 function;

    InvokeListener(Function1 function) {
        this.function = function;
    }

    @Override
    public final void onEvent(Object event) {
        this.function.invoke(event);
    }
}
