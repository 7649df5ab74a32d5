/*
 * Runs one lookup by row id as a Callable against a store's SQLite database. The lookup returns an
 * element's include or exclude URL patterns, a single element row, or a view mode entry taken from
 * a cache or the database. The handler field is cast to ExtensionStore for modes 0 to 2 and to
 * ViewModeDatabase in every other mode. The mode given to the constructor must therefore match the
 * kind of store passed in, or the cast throws.
 */
package userscript;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.appcache.BackupFileHandler;
import app.gesture.MultiStore;
import app.settings.UserAgentRule;
import app.settings.ViewModeDatabase;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class ElementQuery implements Callable {
    public final BackupFileHandler source;
    public final long elementId;
    public final int mode;


    // mode=0: include patterns of the element
    // mode=1: exclude patterns of the element
    // mode=2: element with the id
    // otherwise: view mode entry with the id
    public ElementQuery(BackupFileHandler backupFileHandler, long j, int i) {
        this.mode = i;
        this.source = backupFileHandler;
        this.elementId = j;
    }


    @Override // java.util.concurrent.Callable
    public final Object call() {
        long id = this.elementId;
        BackupFileHandler database = this.source;
        switch (this.mode) {
            case 0:
                // Patterns are collected in cursor order. A column read that throws adds null and
                // the loop goes on, so the list has one entry per matching row. An id with no rows
                // gives an empty list.
                Cursor query = ((ExtensionStore) database).database.query("id_include", ExtensionStore.patternColumns, "element_id=?", new String[]{String.valueOf(id)}, null, null, null);
                ArrayList arrayList = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    String filePath = null;
                    try {
                        filePath = query.getString(0);
                    } catch (Exception unused) {
                    }
                    arrayList.add(filePath);
                }
                query.close();
                return arrayList;
            case 1:
                // Same steps as mode 0, but read from id_exclude.
                Cursor query2 = ((ExtensionStore) database).database.query("id_exclude", ExtensionStore.patternColumns, "element_id=?", new String[]{String.valueOf(id)}, null, null, null);
                ArrayList arrayList2 = new ArrayList(query2.getCount());
                while (query2.moveToNext()) {
                    String filePath = null;
                    try {
                        filePath = query2.getString(0);
                    } catch (Exception unused) {
                    }
                    arrayList2.add(filePath);
                }
                query2.close();
                return arrayList2;
            case 2:
                Long l = id;
                ExtensionStore store = (ExtensionStore) database;
                SQLiteDatabase db = store.database;

                // readElements consults the element cache, so the result is the same ToggleState
                // instance that other queries return for this id. The result is null when no row
                // has that id.
                Cursor cursor = db.query("elements", ExtensionStore.elementColumns, "_id=?", new String[]{l.toString()}, null, null, null);
                MultiStore multiStore = new MultiStore(cursor);
                ArrayList elementsList = store.readElements(multiStore);
                multiStore.closeCursor();
                if (elementsList.size() > 0) {
                    return elementsList.get(0);
                }
                return null;
            default:
                ViewModeDatabase db2 = (ViewModeDatabase) database;
                // The entry cache is checked first, and the database is queried only on a miss.
                // When no row matches either, null is returned.
                UserAgentRule cached = (UserAgentRule) db2.entryCache.getCached(id);
                if (cached == null) {
                    Cursor cursor2 = db2.database.query("elements", ViewModeDatabase.columns, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
                    MultiStore multiStore2 = new MultiStore(cursor2);
                    UserAgentRule[] entries = ViewModeDatabase.readEntries(db2, multiStore2);
                    multiStore2.closeCursor();
                    if (entries.length != 0) {
                        return entries[0];
                    }
                    return null;
                }
                return cached;
        }
    }
}
