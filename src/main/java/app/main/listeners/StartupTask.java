package app.main.listeners;

/**
 * Here k opens a write on the shared pageCache and j ends it.
 */
public final class StartupTask
        extends androidx.emoji2.text.u_2 {

    public StartupTask() {
        super(3);
    }

    @Override
    public final void j() {
        AppState.pageCache.endWrite();
    }

    @Override
    public final void k() {
        AppState.pageCache.beginWrite();
    }

}
