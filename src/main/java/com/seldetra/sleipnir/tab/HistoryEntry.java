/*
 * Immutable record of one tab history item: url, title, position index, referrer and pinned flag.
 * It is Serializable, so lists holding it can go through Java object serialization.
 */
package com.seldetra.sleipnir.tab;

import java.io.Serializable;

public final class HistoryEntry implements Serializable {
    public final String url;
    public final String title;
    public final int index;
    public final String referrer;
    public final boolean pinned;

    public HistoryEntry(String url, String title, int index, String referrer, boolean pinned) {
        this.url = url;
        this.title = title;
        this.index = index;
        this.referrer = referrer;
        this.pinned = pinned;
    }
}
