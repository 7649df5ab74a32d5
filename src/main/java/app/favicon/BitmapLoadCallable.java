/*
 * Reads one blob column from a closed-tab row by id and stores it on an IconEntry. Kind 0 decodes
 * the favicon column into a Bitmap and sets the entry's icon. Any other kind copies the raw state
 * column bytes into iconBytes without decoding them. Either way, a missing row or a failure leaves
 * null on the entry, and call() returns the same value.
 */
package app.favicon;

import android.database.Cursor;
import android.graphics.Bitmap;

import app.http.FileUtils;

import java.util.concurrent.Callable;

public final class BitmapLoadCallable implements Callable<Object> {

    public final int kind;
    public final ClosedTabDatabase database;
    public final long rowId;
    public final IconEntry tab;

    public BitmapLoadCallable(ClosedTabDatabase database, long rowId, IconEntry tab, int type) {
        this.kind = type;
        this.database = database;

        this.rowId = rowId;
        this.tab = tab;
    }

    @Override
    public Object call() {
        IconEntry target = tab;

        Bitmap bitmap = null;
        byte[] stateBytes;
        long rowId = this.rowId;
        ClosedTabDatabase database = this.database;

        Cursor c;
        switch (kind) {
            case 0:
                c = database.db.query("elements", ClosedTabDatabase.FAVICON_COLUMNS, "_id=?", new String[] {String.valueOf(rowId)}, null, null, null);
                if (c.moveToNext()) {
                    try {
                        bitmap = FileUtils.decodeBitmap(c.getBlob(0));
                    } catch (Exception e) {
                        bitmap = null;
                    }
                }
                target.icon = bitmap;
                c.close();
                return bitmap;
            default:
                // The state blob holds the bytes that DbWriteCallable produced by serializing a
                // TabState. They are passed on as stored.
                c = database.db.query("elements", ClosedTabDatabase.STATE_COLUMNS, "_id=?", new String[] {String.valueOf(rowId)}, null, null, null);
                if (c.moveToNext()) {
                    try {
                        stateBytes = c.getBlob(0);
                    } catch (Exception e) {
                        stateBytes = null;
                    }
                }
                else
                    stateBytes = null;
                target.iconBytes = stateBytes;
                c.close();
                return stateBytes;
        }
    }
}
