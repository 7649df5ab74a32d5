package app.appcache;

import androidx.preference.Preference;

import app.listener.PreferenceClickListener;

import java.util.ArrayList;

/**
 * Serves two roles: a per-thread marker list of thread ids, or a holder of AppCacheEntry items for
 * a preference click.
 */
public final class EntryClickListener implements PreferenceClickListener {
    public final ArrayList entries;

    public EntryClickListener() {
        this.entries = new ArrayList();
    }

    public EntryClickListener(ArrayList entries) {
        this.entries = entries;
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

    @Override
    public final boolean j(Preference preference) {
        ((AppCacheEntry)this.entries.get(0)).confirmDelete();
        return true;
    }
}
