/*
 * Pins library behavior the app relies on: signal order and removal during dispatch, tasks
 * finishing only once and composites waiting for every child, and timer repeat counts, all on the
 * Robolectric main looper.
 */
package rs.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.task.CompositeTask;
import rs.lib.task.RsTask;
import rs.lib.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class LibRulesTest {
    @Test
    public void signalKeepsOrderDropsOnceListenersAndSurvivesSelfRemoval() {
        Signal<Object> signal = new Signal<>();
        StringBuilder log = new StringBuilder();
        signal.add(new EventListener() {
            public void onEvent(Object event) {
                log.append('a');
                // Removing itself mid-dispatch must neither break nor skip the listeners after it.
                signal.remove(this);
            }
        });
        signal.addOnce(event -> log.append('b'));
        signal.add(event -> log.append('c').append(event));
        signal.dispatch(1);
        signal.dispatch(2);
        // Dispatch 1 runs a, b and c with 1; dispatch 2 runs only c, since a removed itself and b
        // was once-only, giving abc1c2.
        assertEquals("abc1c2", log.toString());
    }

    @Test
    public void tasksFinishOnceAndCompositeAfterAllChildren() {
        RsTask sync = new RsTask() {
            protected void doStart() { done(); }
        };
        RsTask child = new RsTask();
        AtomicInteger finishes = new AtomicInteger();
        CompositeTask composite = new CompositeTask() {
            protected void doInit() { add(sync); add(child); }
        };
        composite.onFinishSignal.add(event -> finishes.incrementAndGet());
        composite.start();
        // sync finishes inside its own start, while child is only started and keeps the composite
        // open.
        assertTrue(sync.isFinished() && child.isStarted());
        sync.done();
        // The extra done on the already finished sync must not finish the composite while child is
        // still open.
        assertFalse(composite.isFinished());
        child.done();
        child.done();
        composite.done();
        assertTrue(composite.isFinished());
        // The repeated done calls on child and on the composite must not fire the finish signal
        // again.
        assertEquals(1, finishes.get());
    }

    @Test
    public void timerTicksRepeatCountTimesOrUntilStopped() {
        AtomicInteger once = new AtomicInteger(), ticks = new AtomicInteger();
        Timer single = new Timer(100, 1), repeating = new Timer(100);
        single.onTick.add(event -> once.incrementAndGet());
        repeating.onTick.add(event -> ticks.incrementAndGet());
        single.start();
        repeating.start();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350));
        repeating.stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, once.get());
        // Over 350 ms a 100 ms repeating timer ticks at 100, 200 and 300 for 3, the second after
        // stop adds none, and the timer with count 1 ticks once.
        assertEquals(3, ticks.get());
    }
}
