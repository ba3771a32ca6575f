/*
 * Holds two process-wide fixed-size executors, one with 6 threads and one with 2, created together
 * when getInstance first loads Holder. All callers share these same pools, and tasks beyond a
 * pool's thread count wait in that executor's unbounded queue.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static final int LARGE_POOL_SIZE = 6;
    private static final int SMALL_POOL_SIZE = 2;


    private ExecutorService largePool;
    private ExecutorService smallPool;

    public ExecutorService getLargePool() {
        return largePool;
    }

    public ExecutorService getSmallPool() {
        return smallPool;
    }

    private ThreadPoolManager() {
        largePool = Executors.newFixedThreadPool(LARGE_POOL_SIZE);
        smallPool = Executors.newFixedThreadPool(SMALL_POOL_SIZE);
    }

    static class Holder {
        public static ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return Holder.INSTANCE;
    }
}
