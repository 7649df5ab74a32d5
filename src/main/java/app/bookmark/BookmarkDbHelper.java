/*
 * One SQLiteOpenHelper serves two databases, chosen by constructor: bookmark.db at schema version
 * 3 with a BookmarkDatabase owner ($type 0), or viewmode.db at version 1 with a ViewModeDatabase
 * owner ($type 1). onCreate and onUpgrade switch on $type and cast $owner back to the matching
 * class, so each constructor must keep the pair consistent. The created flag is set whenever
 * either path builds the tables from scratch.
 */
package app.bookmark;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.appcache.BackupFileHandler;
import app.http.AppUtils;
import app.settings.ViewModeDatabase;

public final class BookmarkDbHelper extends SQLiteOpenHelper {
    /**
     * The concrete type of $owner must match $type, because both callbacks cast it without
     * checking.
     */
    public final BackupFileHandler $owner;
    public final int $type;
    public boolean created = false;

    public BookmarkDbHelper(ViewModeDatabase owner) {
        super(AppUtils.appContext, "viewmode.db", null, 1);
        this.$type = 1;
        this.$owner = owner;
    }

    public BookmarkDbHelper(BookmarkDatabase owner) {
        super(AppUtils.appContext, "bookmark.db", null, 3);
        this.$type = 0;
        this.$owner = owner;
    }

    /**
     * Bookmark schema creation is delegated to the owner. The view-mode schema is built inline:
     * any existing elements table is dropped first, and the owner's entry cache is cleared after
     * the new table exists.
     */
    public void onCreate(SQLiteDatabase db) {
        switch (this.$type) {
            case 0:
                ((BookmarkDatabase) this.$owner).createTables(db, true);
                this.created = true;
                return;
            default:
                ViewModeDatabase $this = (ViewModeDatabase) this.$owner;
                $this.getClass();
                db.execSQL("DROP TABLE IF EXISTS elements");
                db.execSQL("CREATE TABLE elements (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "url_pattern" + " TEXT NOT NULL," + "original_url" + " TEXT," + "matching_type" + " TEXT," + "user_agent" + " TEXT," + "app_package" + " TEXT," + "app_activity" + " TEXT," + "score" + " INTEGER," + "add_time" + " INTEGER," + "update_time" + " INTEGER," + "enabled" + " INTEGER);");
                $this.entryCache.clearMap();
                this.created = true;
                return;
        }

    }

    /**
     * Bookmark upgrades step through the versions in order, and each block raises oldVersion. A
     * version 1 file therefore runs both the version 2 and version 3 steps. A start below 1, or
     * any value other than 3 at the end, throws.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (this.$type) {
            case 0:
                if(oldVersion < 1) {
                    throw new RuntimeException("oldVersion < 1");
                }
                if (oldVersion < 2) {
                    // Rewrites the stored guid of four elements from their legacy string keys to
                    // the brace-form GUIDs that QueryTask looks up; e.g. a row whose guid is
                    // FENRIRFOLDER gets the root-folder GUID.
                    final String[][] GUID_MAPPING = { {"FENRIRFOLDER", "{00000000-0000-0000-1000-000000000001}"}, {"FENRIRFSLABELS", "{00000000-0000-0000-2000-000000000001}"}, {"FAVORITELABEL", "{00000000-0000-0000-3000-000000000001}"}, {"WORKTRAY", "{00000000-0000-0000-3000-000000000002}"} };
                    for (String[] mapping: GUID_MAPPING) {
                        ContentValues cv = new ContentValues(1);
                        cv.put("guid", mapping[1]);
                        db.update("elements", cv, "guid=?", new String[] { mapping[0] });
                    }

                    // add additional "extra" column
                    db.execSQL("ALTER TABLE elements ADD COLUMN extra TEXT;");
                    oldVersion = 2;
                }

                if (oldVersion < 3) {
                    // create new isolated table
                    db.execSQL("CREATE TABLE isolated (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "guid TEXT UNIQUE NOT NULL,"
                            + "visit_count INTEGER NOT NULL,"
                            + "visit_time INTEGER NOT NULL);");
                    oldVersion = 3;
                }

                if (oldVersion != 3) {
                    throw new RuntimeException("oldVersion != DB_VERSION_CURRENT");
                }

                break;
            default:
                // View-mode upgrades accept only target version 1. The table is rebuilt only when
                // oldVersion is below 1; any other oldVersion changes nothing.
                if (newVersion != 1) {
                    throw new IllegalArgumentException("newVersion != DB_VERSION_CURRENT");
                }

                if (oldVersion < 1) {
                    db.execSQL("DROP TABLE IF EXISTS elements");
                    ViewModeDatabase $this = (ViewModeDatabase) this.$owner;
                    $this.getClass();
                    db.execSQL("DROP TABLE IF EXISTS elements");
                    db.execSQL("CREATE TABLE elements (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "url_pattern" + " TEXT NOT NULL," + "original_url" + " TEXT," + "matching_type" + " TEXT," + "user_agent" + " TEXT," + "app_package" + " TEXT," + "app_activity" + " TEXT," + "score" + " INTEGER," + "add_time" + " INTEGER," + "update_time" + " INTEGER," + "enabled" + " INTEGER);");
                    $this.entryCache.clearMap();
                    this.created = true;
                    break;
                }
        }
    }
}
