package app.http;

import util.BackgroundExecutor;

/**
 * The app-wide background queue.
 */
public final class ExecutorHolder {
    public static final BackgroundExecutor executor = new BackgroundExecutor();
}
