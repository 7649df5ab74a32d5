/*
 * Writes url and update_time on every call, and the thumbnail column only when the entry's hasIcon
 * flag is set.
 */
package app.history;

import app.http.FileUtils;

import android.content.ContentValues;

import java.util.concurrent.Callable;

/** Writes the thumbnail of an entry: inserts a row when id is null, else updates it. Returns the row id. */
public final class HistoryTask implements Callable {
    public final HistoryDatabase db;
    public final Long id;
    public final String url;
    public final HistoryEntry entry;
    public final Long time;

    public HistoryTask(HistoryDatabase db, Long id, String url, HistoryEntry entry, Long time) {
        this.db = db;
        this.id = id;
        this.url = url;
        this.entry = entry;
        this.time = time;
    }

    @Override
    public final Object call() {
        ContentValues values = new ContentValues();
        values.put("url", url);
        if (entry.hasIcon) {
            // Without hasIcon the update leaves the stored thumbnail as it is; with hasIcon and a
            // null icon the thumbnail is cleared.
            values.put("thumbnail_for_most_visited", entry.icon == null ? null : FileUtils.bitmapToBytes(entry.icon));
        }
        values.put("update_time", time);
        if (id == null) {
            long rowId = db.database.insert("elements", null, values);
            // insert returns -1 on failure, which is returned as null.
            return rowId < 0 ? null : Long.valueOf(rowId);
        }
        // The number of updated rows is not checked; the given id is returned either way.
        db.database.update("elements", values, "_id=?", new String[]{id.toString()});
        return id;
    }
}
