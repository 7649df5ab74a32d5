package app.http;

/**
 * Threads kept alive in the pool that runs the tasks of every BackgroundExecutor.
 */
public final class ExecutorConfig {
    public static final int poolSize = Runtime.getRuntime().availableProcessors();
}
