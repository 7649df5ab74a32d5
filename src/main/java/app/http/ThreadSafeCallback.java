/*
 * Runs handle on the thread held in ViewUtils2.mainThread. Off that thread, the result is wrapped
 * in an ActionRunnable and posted with zero delay; on it, handle runs synchronously.
 */
package app.http;

import app.settings.ActionRunnable;

public abstract class ThreadSafeCallback extends ResultCallback {
    public abstract void handle(Object result);

    @Override // app.http.ResultCallback
    public final void onResult(Object result) {
        if (ViewUtils2.mainThread != Thread.currentThread()) {
            ViewUtils2.postDelayed(new ActionRunnable(this, 8, result), 0L);
        } else {
            handle(result);
        }
    }
}
