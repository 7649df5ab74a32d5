/*
 * Stores one page visit in the HistoryDatabase: it saves the favicon bitmap into the favicon table
 * when there is one, then inserts or updates the matching elements row. It uses the statements and
 * database that DatabaseInitTask placed in the shared HistoryDatabase. As a Callable it returns
 * the row id: the new id after an insert, the given pageId after an update, and null when an
 * insert fails. SQLite errors from either write are swallowed, so a failed icon save does not stop
 * the element write.
 */
package app.favicon;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.gesture.MultiStore;
import app.http.FileUtils;

import java.util.concurrent.Callable;

public final class IconRequest implements Callable<Long> {

    /** Owner. */
    public final HistoryDatabase db;

    /** Icon image. */
    public final Bitmap icon;

    /** Page url. */
    public final String pageUrl;

    /** Page identifier. */
    public final Long pageId;

    /** Page title. */
    public final String pageTitle;

    /** Settled flag. */
    public final Boolean settled;

    /** Add time value. */
    public final Long addTime;

    /** Visit time value. */
    public final Long visitTime;

    /** Visit count value. */
    public final Integer visitCount;

    /** History item. */
    public final HistoryItem2 item;

    /** Constructor. */
    public IconRequest(
            final HistoryDatabase base,
            final Bitmap bitmap,
            final String url,
            final Long identifier,
            final String title,
            final Boolean isSettled,
            final Long addition,
            final Long lastVisit,
            final Integer intVisitCnt,
            final HistoryItem2 historyItem) {
        db = base;
        icon = bitmap;
        pageUrl = url;
        pageId = identifier;
        pageTitle = title;
        settled = isSettled;
        addTime = addition;
        visitTime = lastVisit;
        visitCount = intVisitCnt;
        item = historyItem;
    }

    @Override
    public Long call() {
        final String url = pageUrl;
        final HistoryDatabase base = db;
        final Bitmap bitmap = icon;
        // The icon step needs both a bitmap and a non-empty url; without a bitmap, the element row
        // is still written.
        if (bitmap != null && !TextUtils.isEmpty(url)) {
            boolean stored = false;
            // Check whether an icon for this url is already stored.
            if (!TextUtils.isEmpty(url)) {
                final String[] names = { "fav_url", };
                final String selection = "fav_url=?";
                // Looks up an existing favicon row whose fav_url equals the url; only the first
                // matching row is read.
                final Cursor cursor = base.database.query("favicon",
                        names, selection, new String[] { url, },
                        null, null, null);
                if (cursor.moveToNext()) {
                    String subs = null;
                    try {
                        // A read failure leaves subs null, which counts as not stored and leads to
                        // an insert.
                        subs = cursor.getString(0);
                    } catch (Exception e) {
                        // Ignore, left as is.
                    }
                    if (TextUtils.equals(url, subs)) stored = true;
                }
                cursor.close();
            }
            // Update the stored icon or insert a new one.
            final SQLiteStatement put;
            // insertFaviconStatement holds the UPDATE of fav_icon keyed by fav_url, compiled in
            // DatabaseInitTask, and is used when a row already exists. queryElementStatement holds
            // the INSERT, which starts fav_ref at 0.
            if (stored) {
                put = base.insertFaviconStatement;
            } else {
                put = base.queryElementStatement;
            }
            // Bind icon data and url.
            put.bindBlob(1, FileUtils.bitmapToBytes(bitmap));
            // Both favicon statements take the icon as parameter 1 and the url as parameter 2, so
            // the same bindings work for either one.
            if (url == null) {
                put.bindNull(2);
            } else {
                put.bindString(2, url);
            }
            try {
                put.execute();
                put.clearBindings();
            } catch (SQLiteException e) {
                // Ignore any errors.
            }
        }
        // Page identifier.
        Long identifier = pageId;
        // Insert or update statement.
        final SQLiteStatement statement;
        // A null pageId means the page has no elements row yet, so a row is inserted; otherwise
        // the row with that _id is updated.
        if (identifier == null) {
            statement = db.insertElementStatement;
        } else {
            statement = db.updateVisitStatement;
        }
        // Bind item information.
        final MultiStore multi = new MultiStore(statement);
        // The six values follow the column order name, url, settled, add_time, visit_time,
        // visit_count, which both element statements share.
        multi.bindString(pageTitle);
        multi.bindString(url);
        multi.bindBoolean(settled);
        multi.bindLong(addTime);
        multi.bindLong(visitTime);
        multi.bindInt(visitCount);
        // Store and add to cache.
        try {
            if (identifier == null) {
                final Long inserted = multi.executeInsert();
                // Only a fresh insert goes into the two caches, keyed by the new row id and by
                // url; an update leaves the caches untouched.
                base.elementCache.putCached(
                        inserted, item);
                base.elementCacheByUrl.putCached(
                        url, item);
                identifier = inserted;
            } else {
                // The identifier is bound after the six values, matching the seventh placeholder,
                // which is _id in the WHERE clause.
                multi.bindLong(identifier);
                multi.execute();
            }
        } catch (SQLiteException e) {
            // Ignore any errors.
        }
        // If executeInsert threw, identifier is still null here.
        return identifier;
    }

}
