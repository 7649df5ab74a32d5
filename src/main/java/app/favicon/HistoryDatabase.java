/*
 * Keeps history entries and their favicons in SQLite, with two in-memory caches of loaded entries:
 * one keyed by row id and one by URL. The constructor creates a background executor and queues a
 * setup task on it. Favicon lookups are submitted to the same executor, and their results come
 * back through holders that accept a waiting handler. readElements turns cursor rows into entry
 * objects, reusing cached instances, and recreateTables rebuilds the schema and empties both
 * caches.
 */
package app.favicon;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.adblock.MultiKindHolder;
import app.gesture.MultiStore;
import app.media.AppController;

public final class HistoryDatabase {
    public static final String[] HISTORY_COLUMNS;
    public static final String[] FAVICON_COLUMNS;
    public static final String JOIN_QUERY_TABLE;
    public SQLiteStatement deleteElementStatement;
    public SQLiteStatement queryElementStatement;
    public SQLiteStatement insertElementStatement;
    public SQLiteStatement updateVisitStatement;
    public SQLiteStatement insertFaviconStatement;
    public SQLiteDatabase database;
    public final util.BackgroundExecutor iconLoader;
    public final MultiStore elementCache;
    public final MultiStore elementCacheByUrl;

    static {
        // touched for its class initialization
        AppController controller = AppController.INSTANCE;
        // Lists the same seven fields, in the same order, that readElements reads from each row.
        HISTORY_COLUMNS = new String[] {
            "_id",
            "name",
            "url",
            "settled",
            "add_time",
            "visit_time",
            "visit_count"
        };
        FAVICON_COLUMNS = new String[] {
            "fav_icon"
        };
        // A left outer join keeps history rows that have no favicon entry; their favicon column
        // comes back null.
        JOIN_QUERY_TABLE = "elements LEFT OUTER JOIN favicon ON elements.url = favicon.fav_url";
    }

    public HistoryDatabase() {
        this.iconLoader = new util.BackgroundExecutor();
        this.elementCache = new MultiStore(4, (byte) 0);
        this.elementCacheByUrl = new MultiStore(4, (byte) 0);
        // Queues setup work on the background executor; the constructor returns without waiting
        // for it to run.
        this.iconLoader.execute(new DatabaseInitTask(this, 0));
    }

    public static HistoryItem2[] readElements(HistoryDatabase historyDatabase, MultiStore objects) {
        // The array is sized from the cursor's row count and filled one slot per row in cursor
        // order, so a three-row cursor yields a three-element array.
        HistoryItem2[] items = new HistoryItem2[((Cursor) objects.target).getCount()];
        int i = 0;
        HistoryItem2 element;
        Long id;
        String name;
        String url;
        Boolean settled;
        Long addTime;
        Long visitTime;
        Integer visitCount;
        for (; objects.moveToNextRow(); items[i++] = element) {
            id = objects.readLong();
            name = objects.readString();
            url = objects.readString();
            settled = objects.readBoolean();
            addTime = objects.readLong();
            visitTime = objects.readLong();
            visitCount = objects.readInt();
            // For an id that is already cached, the cached instance is used as is and the values
            // just read from the row are ignored. Only new ids are built and entered in both
            // caches.
            element = (HistoryItem2) historyDatabase.elementCache.getCached(id);
            if (element == null) {
                element = new HistoryItem2(id, name, url, null, settled, addTime, visitTime, visitCount);
                historyDatabase.elementCache.putCached(id, element);
                historyDatabase.elementCacheByUrl.putCached(url, element);
            }
        }

        return items;
    }

    public static void countFavicons(HistoryDatabase historyDatabase) {
        Cursor cursor = historyDatabase.database.query("favicon", new String[] {"COUNT(*)"}, null, null, null, null, null);
        try {
            if (cursor.moveToNext()) {
                Integer count = null;

                try {
                    count = cursor.getInt(0);
                } catch (Exception ignored) {}

                count.getClass();
            }
        } finally {
            // The cursor is closed in finally, so it is released even when reading the count
            // throws.
            cursor.close();
        }
    }

    /**
     * The elements table is always dropped and rebuilt. Passing true for keepFavicons leaves the
     * favicon table and its stored icons untouched.
     */
    public static void recreateTables(HistoryDatabase historyDatabase, SQLiteDatabase database, boolean keepFavicons) {
        database.execSQL("DROP TABLE IF EXISTS elements");
        database.execSQL("CREATE TABLE elements (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,url TEXT UNIQUE NOT NULL,settled INTEGER,add_time INTEGER,visit_time INTEGER,visit_count INTEGER);");
        if (!keepFavicons) {
            database.execSQL("DROP TABLE IF EXISTS favicon");
            database.execSQL("CREATE TABLE favicon (fav_url TEXT UNIQUE NOT NULL,fav_icon BLOB,fav_ref INTEGER);");
        }

        // Both caches are emptied because the entries they hold refer to rows that no longer exist
        // after the rebuild.
        historyDatabase.elementCache.clearMap();
        historyDatabase.elementCacheByUrl.clearMap();
    }

    public final MultiKindHolder getFavicon(String url) {
        // A null URL returns a holder that already holds null, and nothing is submitted to the
        // executor.
        return url == null ? new MultiKindHolder((Object) null) : this.iconLoader.submit(new FaviconFetchCallable(this, url, 1));
    }

    public final void setFavicon(String title, String url, String alternateUrl, Bitmap icon) {
        // The handler receives the stored favicon lookup for url together with the title and the
        // new icon.
        this.getFavicon(url).setWaiter(new IconResultHandler(title, url, icon, 0));
        // The alternate URL is handled only when an icon is given and the alternate is non-empty
        // and differs. For example, url "a" with alternate "a" or "" is skipped.
        if (icon != null && (!TextUtils.isEmpty(alternateUrl)) && (!TextUtils.equals(url, alternateUrl))) {
            this.getFavicon(alternateUrl).setWaiter(new IconResultHandler(title, alternateUrl, icon, 1));
        }
    }
}
