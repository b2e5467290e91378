/*
 * One lazily made instance holds a cached thread pool, which starts threads as needed and reuses
 * idle ones, and a handler on the main looper. execute hands a task to the pool; executeOnMain
 * posts it to the main thread.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's work off the main thread, or posts it back to the main thread.
 */
public class BackgroundExecutor {
    private static volatile BackgroundExecutor instance;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BackgroundExecutor getInstance() {
        // Double-checked creation; the volatile field makes the built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public void executeOnMain(Runnable task) {
        mainHandler.post(task);
    }
}
