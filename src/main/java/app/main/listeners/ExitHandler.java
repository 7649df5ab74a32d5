/*
 * Waits in the background, up to 60 s, for the WriteLock held in pageCache to have a free permit,
 * then commits preferences and kills the process. A failure takes the same exit path.
 */
package app.main.listeners;

import android.os.Process;

import app.bookmark.BaseSyncTask;
import app.media.Constants;

import java.util.concurrent.TimeUnit;

public final class ExitHandler
        extends BaseSyncTask {

    public ExitHandler() {
        super(0);
    }

    @Override
    public final void doInBackground() {
        final WriteLock writeLock = (WriteLock) AppState.pageCache.value;
        try {
            // The permit is given back at once, because acquiring it only serves to wait until one
            // is available.
            if (writeLock.tryAcquire(60000L, TimeUnit.MILLISECONDS)) writeLock.release();
        } catch (InterruptedException e) {}
    }

    @Override
    public final void onPostExecute() {
        Constants.defaultInstance.preferences.edit().commit();
        Process.killProcess(Process.myPid());
    }

    @Override
    public final void onFailure(final String message) {
        onPostExecute();
    }

}
