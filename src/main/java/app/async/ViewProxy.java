package app.async;

import app.http.ResultCallback;
import app.util.CachedValue;

import java.util.ArrayList;

/**
 * A value that arrives once, later (a feed site's icon), with the callbacks waiting for it. Users
 * lock the instance while reading second or adding to first; flushPending then runs outside it.
 */
public final class ViewProxy {
    /** The waiting callbacks. */
    public final ArrayList<ResultCallback> first = new ArrayList<>();
    /** The value once it has arrived (it may hold null), else null. */
    public CachedValue second;

    /** Gives the arrived value to every waiting callback, once. */
    public final void flushPending() {
        ArrayList<ResultCallback> waiting;
        Object value;
        synchronized (this) {
            waiting = new ArrayList<>(first);
            first.clear();
            value = second.value;
        }
        for (ResultCallback callback : waiting) {
            callback.onResult(value);
        }
    }
}
