/*
 * One cached thread pool runs background Runnables passed to execute. getInstance and shutdown
 * lock the same class monitor, so they cannot interleave. shutdown interrupts running tasks
 * through shutdownNow and clears the singleton, so the next getInstance builds a fresh pool, while
 * a caller still holding the old instance has its execute calls rejected.
 */
package app.battery.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Simple singleton wrapper around an ExecutorService used across
 * the app for running background tasks.
 */
public class ThreadPoolHelper {

    private ExecutorService executor;
    private static ThreadPoolHelper instance;

    private ThreadPoolHelper() {
        // A cached pool creates threads on demand and reuses idle ones, with no upper bound.
        executor = Executors.newCachedThreadPool();
    }

    public static synchronized ThreadPoolHelper getInstance() {
        if (instance == null) {
            instance = new ThreadPoolHelper();
        }
        return instance;
    }

    public void shutdown() {
        synchronized (ThreadPoolHelper.class) {
            if (executor != null) {
                executor.shutdownNow();
                if (instance == this) instance = null;
            }
        }
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
