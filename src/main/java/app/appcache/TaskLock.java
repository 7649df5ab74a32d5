package app.appcache;

import java.util.ArrayList;

/**
 * A per-thread marker list of thread ids: a thread holds it between its acquire and release.
 */
public final class TaskLock {
    public final ArrayList entries;

    public TaskLock() {
        this.entries = new ArrayList();
    }

    public final synchronized void acquire() {
        this.entries.add(Thread.currentThread().getId());
    }

    public final synchronized boolean isHeldByCurrentThread() {
        return this.entries.contains(Thread.currentThread().getId());
    }

    public synchronized void release() {
        // Removes one boxed id, so each acquire needs its own release.
        this.entries.remove(Thread.currentThread().getId());
    }
}
