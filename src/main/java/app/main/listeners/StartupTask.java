package app.main.listeners;

/**
 * Each queued task opens a write on the shared pageCache, and ends it once it has run.
 */
public final class StartupTask
        extends util.BackgroundExecutor {

    public StartupTask() {
        super();
    }

    @Override
    public final void onTaskDone() {
        AppState.pageCache.endWrite();
    }

    @Override
    public final void onTaskQueued() {
        AppState.pageCache.beginWrite();
    }

}
