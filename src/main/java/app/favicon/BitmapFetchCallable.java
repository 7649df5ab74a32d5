/*
 * Loads one stored icon blob by row id, decodes it into a Bitmap, stores it on the holder object
 * and returns it. Kind 0 reads the history database's join table and fills a HistoryItem2. Any
 * other kind reads the extension store's elements table and fills a ToggleState. A missing row or
 * a failed decode gives null, and that null is still written to the holder.
 */
package app.favicon;

import android.database.Cursor;
import android.graphics.Bitmap;

import app.http.FileUtils;
import userscript.ExtensionStore;
import userscript.ToggleState;

import java.util.concurrent.Callable;

public final class BitmapFetchCallable implements Callable<Bitmap> {

    /**
     * Picks the branch in call(): 0 for history, anything else for the extension store. The owner
     * and holder must be the matching types, or the casts in call() throw.
     */
    public final int kind;
    public final Object owner;
    public final long rowId;
    public final Object holder;

    public BitmapFetchCallable(Object owner, long rowId, Object holder, int type) {
        this.kind = type;
        this.owner = owner;

        this.rowId = rowId;
        this.holder = holder;
    }

    @Override
    public Bitmap call() {
        Bitmap bitmap = null;
        Cursor cursor;
        Object holder = this.holder;
        long rowId = this.rowId;
        Object owner = this.owner;

        switch (kind) {
            case 0:
                cursor = ((HistoryDatabase) owner).database.query(HistoryDatabase.JOIN_QUERY_TABLE, HistoryDatabase.FAVICON_COLUMNS, "_id=?", new String[] {String.valueOf(rowId)},
                        null, null, null);
                // Only the first matching row is read. With no row, bitmap stays at its initial
                // null.
                if (cursor.moveToNext()) {
                    try {
                        bitmap = FileUtils.decodeBitmap(cursor.getBlob(0));
                    } catch (Exception e) {
                        bitmap = null;
                    }
                }
                ((HistoryItem2) holder).icon = bitmap;
                cursor.close();
                return bitmap;
            default:
                cursor = ((ExtensionStore) owner).database.query("elements", ExtensionStore.iconColumns, "_id=?", new String[] {String.valueOf(rowId)},
                        null, null, null);
                if (cursor.moveToNext()) {
                    try {
                        bitmap = FileUtils.decodeBitmap(cursor.getBlob(0));
                    } catch (Exception e) {
                        bitmap = null;
                    }
                }
                cursor.close();
                ((ToggleState) holder).icon = bitmap;
                return bitmap;
        }
    }
}
