/*
 * Looks up at most 20 history entries whose word starts with the query, newest search_time first,
 * using the history's open database and its readEntries cache.
 */
package app.search;

import app.gesture.MultiStore;

import java.util.concurrent.Callable;

public final class SuggestionQueryTask implements Callable {

    public final SearchHistoryDatabase history;
    public final int limit;

    public SuggestionQueryTask(
            SearchHistoryDatabase history,
            String query
    ) {
        super();
        this.history = history;
        int maxResults = 20;
        this.limit = maxResults;
        this.query = query;
    }

    public final String query;

    @Override
    public final Object call() {
        int limit = this.limit;
        SearchEntry[] entries;
        if (limit <= 0) {
            entries = new SearchEntry[0];
        } else {
            // escape GLOB wildcards, then match as prefix
            String query = this.query;
            // '[' is escaped first, since doing it later would re-escape the brackets added for
            // '*' and '?'; for example a*b? becomes a[*]b[?]* before the GLOB.
            query = query.replace("[", "[[]");
            query = query.replace("*", "[*]");
            query = query.replace("?", "[?]");
            query = query + '*';

            String wordColumn = SearchHistoryDatabase.columns[1]; // word
            MultiStore cursor = new MultiStore(this.history.database.query(
                    "elements",
                    SearchHistoryDatabase.columns,
                    wordColumn + " GLOB ?",
                    new String[]{query},
                    null,
                    null,
                    SearchHistoryDatabase.columns[5] + " DESC", // search_time
                    String.valueOf(limit)
            ));
            entries = this.history.readEntries(cursor);
            // The cursor is closed only after readEntries has copied out every row.
            cursor.closeCursor();
        }
        return entries;
    }
}
