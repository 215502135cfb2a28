/*
 * One shared background pool for the helpers' blocking work.
 */
package app.evrinor.incase.utilities;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Lazily created single holder of a cached thread pool, which starts threads on demand and reuses
 * idle ones.
 */
public class AppExecutorService {

    private static AppExecutorService instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Synchronized, so callers racing on the first call still get one instance and one pool.
     */
    public static synchronized AppExecutorService getInstance() {
        if (instance == null) {
            instance = new AppExecutorService();
        }
        return instance;
    }

    /**
     * The returned Future lets the caller block on get() for the task's result or its exception.
     */
    public <T> Future<T> submitRunnable(Callable<T> task) {
        return executor.submit(task);
    }
}
