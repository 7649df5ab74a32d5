/*
 * Answers one url-keyed lookup against the history database, with kind choosing the lookup. Kind 0
 * decodes the favicon row stored for an icon url. Kind 1 finds a history item by exact url,
 * checking the by-url cache first. Kind 2 resolves a Bitmap by chaining other lookups. Any other
 * kind finds the most recently visited item whose url matches a glob pattern and has an icon. A
 * lookup that finds nothing returns null.
 */
package app.favicon;

import android.database.Cursor;
import android.graphics.Bitmap;

import app.gesture.MultiStore;
import app.http.FileUtils;

import java.util.concurrent.Callable;

public final class FaviconFetchCallable implements Callable<Object> {

    public final int kind;
    public final HistoryDatabase owner;
    public final String url;

    public FaviconFetchCallable(HistoryDatabase owner, String fav_url, int kind) {
        this.kind = kind;
        this.owner = owner;

        this.url = fav_url;
    }

    @Override
    public Object call() {
        String url = this.url;
        Object element = null;
        Cursor cursor;
        HistoryDatabase owner = this.owner;

        switch (kind) {
            case 0:
                cursor = owner.database.query("favicon", HistoryDatabase.FAVICON_COLUMNS, "fav_url=?",
                        new String[] {url}, null, null, null);
                if (cursor.moveToNext())
                    try {
                        element = FileUtils.decodeBitmap(cursor.getBlob(0));
                    } catch (Exception e) {
                        element = null;
                    }
                cursor.close();
                break;
            case 1:
                // A cache hit skips the database. On a miss the first matching row is used, and
                // nothing is added to the cache here.
                element = (HistoryItem2) owner.elementCacheByUrl.getCached(url);
                if (element == null) {
                    MultiStore statement = new MultiStore(owner.database.query("elements", HistoryDatabase.HISTORY_COLUMNS, "url=?",
                            new String[] {url}, null, null, null));
                    HistoryItem2[] historyItems = HistoryDatabase.readElements(owner, statement);
                    statement.closeCursor();
                    if (historyItems.length != 0)
                        element = historyItems[0];
                }
                break;
            case 2:
                // Two results are taken in turn. First the item from getFavicon, then either that
                // item's loadFavicon holder or a kind-0 lookup of the same url submitted to
                // iconLoader when there is no item.
                HistoryItem2 item = (HistoryItem2) owner.getFavicon(url).takeValue();
                element = (Bitmap) (item == null
                        ? owner.iconLoader.submit(new FaviconFetchCallable(owner, url, 0))
                        : item.loadFavicon()).takeValue();
                break;
            default:
                // The url argument is a GLOB pattern here, so * and ? act as wildcards. Only one
                // row is taken, newest visit first, and it must have a non-null fav_icon.
                MultiStore statement = new MultiStore(owner.database.query(HistoryDatabase.JOIN_QUERY_TABLE, HistoryDatabase.HISTORY_COLUMNS,
                        "url GLOB ? AND fav_icon NOTNULL",
                        new String[] {url}, null, null,
                        "visit_time DESC", "1"));
                HistoryItem2[] items = HistoryDatabase.readElements(owner, statement);
                statement.closeCursor();
                if (items.length != 0)
                    element = items[0];
                break;
        }
        return element;
    }
}
