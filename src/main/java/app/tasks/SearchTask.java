/*
 * Records one search in the history and returns the engine URL for it: the query is URL-encoded
 * into engine.urlTemplate, the history row is taken from wordCache or else the database, its time,
 * URL and count are updated, and DbWriteCallable writes it back and gives its row id.
 */
package app.tasks;

import app.favicon.DbWriteCallable;
import app.gesture.MultiStore;
import app.search.SearchEngine;
import app.search.SearchEntry;
import app.search.SearchHistoryDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * Runs on the history's executor (kind 2): records the query in the search history, then returns
 * the engine's URL for it.
 */
public final class SearchTask implements Callable {
    public final int kind;
    public final SearchHistoryDatabase history;
    public final SearchEngine engine;
    public final String query;

    public SearchTask(int kind, SearchHistoryDatabase history, SearchEngine engine, String query) {
        this.kind = kind;
        this.history = history;
        this.engine = engine;
        this.query = query;
    }

    @Override
    public final Object call() throws UnsupportedEncodingException {
        // The template's format specifier receives the UTF-8 form-encoded query, so "a b" becomes
        // "a+b".
        String url = String.format(engine.urlTemplate, URLEncoder.encode(query, "UTF-8"));
        SearchEntry entry = (SearchEntry) history.wordCache.getCached(query);
        if (entry == null) {
            // A word whose row was not read yet is looked up, so the row is updated, not inserted again.
            MultiStore cursor = new MultiStore(history.database.query("elements", SearchHistoryDatabase.columns,
                    SearchHistoryDatabase.columns[1] + "=?", new String[]{query}, null, null, null));
            SearchEntry[] found = history.readEntries(cursor);
            cursor.closeCursor();
            entry = found.length > 0 ? found[0] : null;
        }
        long now = System.currentTimeMillis();
        if (entry == null) {
            // A word searched for the first time starts with count 1 and no id, so the write
            // inserts a new row.
            entry = new SearchEntry(null, query, url, null, null, now, 1);
        } else {
            entry.url = url;
            entry.searchTime = now;
            // A stored row without a count counts as 0, so this search makes it 1.
            entry.count = entry.count == null ? 1 : entry.count + 1;
        }
        Long id = new DbWriteCallable(history, entry.id, entry.query, entry.url, entry.suggestData, entry.suggestTime,
                entry.searchTime, entry.count, entry).call();
        // The returned id is kept on the entry, so a newly inserted entry carries its row id
        // afterwards.
        entry.id = id;
        return url;
    }
}
