/*
 * Schedules one Runnable on a main-looper Handler. The Runnable counts ticks, schedules itself
 * again while ticks remain, and then dispatches onTick. start and stop share that Runnable, so
 * there is at most one pending tick.
 */
package rs.lib.util;

import android.os.Handler;
import android.os.Looper;

import rs.lib.event.Signal;

/**
 * Ticks onTick on the main thread every delay ms after start(), repeatCount times, or until stop()
 * when repeatCount is 0.
 */
public class Timer {
    public final Signal<Object> onTick = new Signal<>();
    /**
     * The main looper makes ticks run on the main thread, whatever thread built the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int repeatCount;
    private long delay;
    private int tickCount;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Schedules the next tick before dispatching, so a listener that calls stop() cancels
            // it.
            tickCount++;
            // With repeatCount 3, ticks 1 and 2 schedule again and tick 3 does not, so onTick
            // fires three times.
            if (repeatCount == 0 || tickCount < repeatCount) {
                // Reads delay at each scheduling, so setDelay takes effect from the next tick.
                handler.postDelayed(this, delay);
            }
            onTick.dispatch(null);
        }
    };

    public Timer(long delay) {
        this(delay, 0);
    }

    public Timer(long delay, int repeatCount) {
        this.delay = delay;
        this.repeatCount = repeatCount;
    }

    public void start() {
        // Restarting cancels any pending tick and resets the count.
        stop();
        tickCount = 0;
        handler.postDelayed(tick, delay);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
