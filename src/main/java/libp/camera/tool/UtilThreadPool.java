/*
 * Both pools are created when the class loads; getExecutor and getInstance return the same cached
 * pool, whose idle threads end after 60 seconds. The file pool runs at most two jobs at once and
 * queues the rest.
 */
package libp.camera.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads: one growing pool for requests and short jobs, and a small pool for file work
 * (downloads, merges) so that it does not hold up the requests.
 */
public class UtilThreadPool {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static final ExecutorService filePool = Executors.newFixedThreadPool(2);

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static ExecutorService getInstance() {
        return executor;
    }

    public static ExecutorService getFilePool() {
        return filePool;
    }
}
