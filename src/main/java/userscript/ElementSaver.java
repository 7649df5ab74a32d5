/*
 * Writes one script element into the elements table as a Callable. It inserts a new row when no id
 * is given and updates the row with that id otherwise. Values are bound to one of three statements
 * prepared by ExtensionStore, so the order of the bind calls must follow the column order of those
 * SQL strings. It returns the row id: for an insert that is the new id, or null if the insert
 * failed.
 */
package userscript;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import app.gesture.MultiStore;

import java.util.concurrent.Callable;

public final class ElementSaver implements Callable {
    public final ExtensionStore store;
    public final Long id;
    /**
     * Read only when id is non-null. True selects updateStatement, which also writes the icon
     * column; false selects updateNoIconStatement.
     */
    public final boolean isUpdate;
    public final String galleryId;
    public final String origin;
    public final String name;
    public final String author;
    public final String description;
    public final String version;
    public final String requires;
    public final Bitmap icon;
    public final String code;
    public final String latestVersion;
    public final String latestUrl;
    public final Boolean enabled;
    public final ToggleState info;


    public ElementSaver(ExtensionStore database2, Long l, boolean z, String str, String str2, String str3, String str4, String str5, String str6, String str7, Bitmap bitmap, String str8, String str9, String str10, Boolean bool, ToggleState info) {
        this.store = database2;
        this.id = l;
        this.isUpdate = z;
        this.galleryId = str;
        this.origin = str2;
        this.name = str3;
        this.author = str4;
        this.description = str5;
        this.version = str6;
        this.requires = str7;
        this.icon = bitmap;
        this.code = str8;
        this.latestVersion = str9;
        this.latestUrl = str10;
        this.enabled = bool;
        this.info = info;
    }

    @Override
    public final Object call() {
        boolean z = this.isUpdate;
        ExtensionStore store = this.store;
        Long id = this.id;

        // Example: id=5 with isUpdate=false picks updateNoIconStatement, which has twelve
        // placeholders: eleven column values, no icon, then the id in the WHERE clause.
        SQLiteStatement statement = (id != null) ? (z) ? store.updateStatement : store.updateNoIconStatement : store.insertStatement;

        // The bind calls carry no position, so their sequence decides which placeholder each value
        // fills.
        MultiStore multiStore = new MultiStore(statement);
        multiStore.bindString(this.galleryId);
        multiStore.bindString(this.origin);
        multiStore.bindString(this.name);
        multiStore.bindString(this.author);
        multiStore.bindString(this.description);
        multiStore.bindString(this.version);
        multiStore.bindString(this.requires);
        // the icon is bound only for inserts and updates that include it
        if (id == null || z) {
            multiStore.bindBitmap(this.icon);
        }

        multiStore.bindString(this.code);

        multiStore.bindString(this.latestVersion);

        multiStore.bindString(this.latestUrl);
        multiStore.bindBoolean(this.enabled);
        // A SQLiteException is swallowed, for instance one raised when a UNIQUE gallery_id or
        // origin already exists. A failed update still returns the given id, and a failed insert
        // returns null.
        try {
            if (id != null) {
                // The id is bound last because it fills the trailing WHERE _id=? of both update
                // statements.
                multiStore.bindLong(id);
                multiStore.execute();
            } else {
                // The new row is cached under its id with the ToggleState passed in, so later
                // readElements calls return that object instead of building one from the row.
                long l = multiStore.executeInsert();
                ToggleState info = this.info;
                MultiStore cache = store.cache;
                cache.putCached(l, info);
                id = l;
            }
        } catch (SQLiteException unused) {
        }

        return id;
    }
}
