/*
 * Callable that loads, through the store's element cache, either the elements whose latest_version
 * is set or those where it is null, depending on the flag.
 */
package userscript;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.gesture.MultiStore;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class LatestVersionQuery implements Callable {
    public final ExtensionStore store;
    public final boolean withLatest;


    public LatestVersionQuery(ExtensionStore database2, boolean z) {
        this.store = database2;
        this.withLatest = z;
    }


    @Override // java.util.concurrent.Callable
    public final Object call() {
        ExtensionStore store = this.store;

        String str = "elements";
        String[] strArr = ExtensionStore.elementColumns;
        // true selects rows that have a known latest version, and false selects rows without one.
        // The condition has no bound arguments.
        String prefix = this.withLatest ? "latest_version NOTNULL" : "latest_version ISNULL";
        SQLiteDatabase db = store.database;
        Cursor cursor = db.query(str, strArr, prefix, null, null, null, null);
        MultiStore reader = new MultiStore(cursor);
        ArrayList elementsList = store.readElements(reader);
        reader.closeCursor();
        return elementsList;
    }
}
