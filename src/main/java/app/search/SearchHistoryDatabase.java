/*
 * Keeps search history in an SQLite table named elements. Construction queues a DatabaseInitTask
 * on this object's own executor, which fills database, insertStatement and updateStatement; until
 * then those fields are null. Rows become SearchEntry objects through readEntries, which reuses
 * objects by id and also indexes them by word, and createTable empties both caches whenever it
 * rebuilds the table.
 */
package app.search;

import app.adblock.MultiKindHolder;
import app.gesture.MultiStore;
import app.main.listeners.StartupTask;
import app.tasks.SearchTask;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

public final class SearchHistoryDatabase {
    /**
     * Query projection; readEntries reads values in this order, and other code picks columns by
     * index here, such as 1 for word and 5 for search_time.
     */
    public static final String[] columns = {
        "_id",
        "word",         // 1 = string (TEXT)
        "url",          // 2 = string (TEXT)
        "suggest_data", // 3 = string (TEXT)
        "suggest_time", // 4 = long (INTEGER)
        "search_time",  // 5 = long (INTEGER)
        "search_count", // 6 = int (INTEGER)
    };

    public final StartupTask executor = new StartupTask();
    public final MultiStore idCache = new MultiStore(4, (byte) 0);
    public final MultiStore wordCache = new MultiStore(4, (byte) 0);
    public SQLiteDatabase database;
    public SQLiteStatement insertStatement;
    public SQLiteStatement updateStatement;

    public SearchHistoryDatabase() {
        super();
        this.executor.execute(new DatabaseInitTask(this, 0));
    }

    @WorkerThread
    public final void createTable(SQLiteDatabase database) {
        // Drops all stored history, so both caches are cleared right after to keep old ids and
        // words from mapping to removed rows.
        database.execSQL("DROP TABLE IF EXISTS elements");
        database.execSQL(
                "CREATE TABLE elements (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "word TEXT UNIQUE NOT NULL," +
                        "url TEXT," +
                        "suggest_data TEXT," +
                        "suggest_time INTEGER," +
                        "search_time INTEGER," +
                        "search_count INTEGER" +
                        ");"
        );
        this.idCache.clearMap();
        this.wordCache.clearMap();
    }

    @WorkerThread
    public final SearchEntry[] readEntries(MultiStore cursor) {
        // The array is sized from the cursor's row count and filled in cursor order; the read
        // calls take no column index, so they must follow the projection order.
        SearchEntry[] result = new SearchEntry[((Cursor) cursor.target).getCount()];
        int i = 0;
        while (cursor.moveToNextRow()) {
            Long id0 = cursor.readLong();
            String str1 = cursor.readString();
            String str2 = cursor.readString();
            String str3 = cursor.readString();
            Long long4 = cursor.readLong();
            Long long5 = cursor.readLong();
            Integer int6 = cursor.readInt();
            // An entry already cached for this id is returned as is; the values just read from the
            // row are not applied to it.
            SearchEntry entry = (SearchEntry) this.idCache.getCached(id0);
            if (entry == null) {
                entry = new SearchEntry(
                        id0,
                        str1,
                        str2,
                        str3,
                        long4,
                        long5,
                        int6
                );
                this.idCache.putCached(id0, entry);
                this.wordCache.putCached(str1, entry);
            }
            result[i++] = entry;
        }
        return result;
    }

    @AnyThread
    public final MultiKindHolder searchAsync(
            String query,
            boolean useFallback
    ) {
        // useFallback is passed as findDefault's avoidYhoo flag, and the search runs as SearchTask
        // code 2 on the same executor as the open task.
        SearchEngine engine = SearchEngineHolder.registry.findDefault(useFallback);
        SearchTask task = new SearchTask(2, this, engine, query);
        return this.executor.submit(task);
    }
}
