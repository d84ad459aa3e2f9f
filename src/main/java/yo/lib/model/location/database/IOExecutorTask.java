/*
 * All subclasses share one single-thread executor, so their doRun bodies run one at a time in the
 * order started.
 */
package yo.lib.model.location.database;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rs.lib.task.RsTask;

/**
 * Runs doRun() on the IO thread and finishes on the main thread, with the result of setResult or
 * the exception doRun threw as the error.
 */
public abstract class IOExecutorTask<T> extends RsTask {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private T result;

    protected abstract void doRun();

    @Override
    protected void doStart() {
        // The handler is bound to the main looper, so done runs on the main thread whatever thread
        // called start.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                doRun();
            } catch (RuntimeException e) {
                error = e;
            }
            mainHandler.post(this::done);
        });
    }

    public void setResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
