/*
 * Runnable that appends one HistoryEntry, built from its fields, to a TabStack's entry list. It
 * first makes sure the stack's list is loaded, then trims the oldest entries so that at most 20
 * remain.
 */
package com.seldetra.sleipnir.tab;

import java.util.LinkedList;

import app.ui.TabStack;

public final class HistoryAddTask implements Runnable {
    public final TabStack history;
    public final String url;
    public final String title;
    public final int index;
    public final String referrer;
    public final boolean pinned;

    public HistoryAddTask(TabStack history, String url, String title, int index, String referrer, boolean pinned) {
        this.history = history;
        this.url = url;
        this.title = title;
        this.index = index;
        this.referrer = referrer;
        this.pinned = pinned;
    }

    @Override
    public final void run() {
        TabStack.ensureLoaded(this.history);
        LinkedList history = (LinkedList) this.history.entries;
        HistoryEntry entry = new HistoryEntry(this.url, this.title, this.index, this.referrer, this.pinned);
        // offer adds at the tail and poll removes from the head, so the newest entry is last and
        // the oldest is dropped first; e.g. 20 entries plus this one gives 21, and one poll brings
        // the list back to 20.
        history.offer(entry);
        LinkedList queue;

        // Keep at most 20 entries
        for (queue = (LinkedList) this.history.entries; queue.size() > 20; queue = (LinkedList) this.history.entries) {
            ((LinkedList) this.history.entries).poll();
        }
    }
}
