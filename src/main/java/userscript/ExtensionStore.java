/*
 * Owns the SQLite store of user script elements and of their include and exclude URL patterns, and
 * serves as the backup handler named "extensions". openDatabase compiles the shared insert, update
 * and delete statements that ElementSaver and PatternWriter bind. The query tasks read rows back
 * through readElements. Element records are kept in an id-keyed cache so that each row maps to one
 * ToggleState instance, and that cache is cleared whenever the database is reopened or the tables
 * are recreated. The class also holds regular expressions for a script's metadata block and
 * helpers that pick values from a parsed header map.
 */
package userscript;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import app.appcache.BackupFileHandler;
import app.autofill.BackgroundTask;
import app.autofill.UriCopyTask;
import app.cache.CacheLoader;
import app.favicon.GroupedActionRunnable;
import app.feed.FeedDbHelper;
import app.gesture.MultiStore;
import app.http.HeaderParser;
import app.media.AppController;
import app.media.SoftStringCache;

public final class ExtensionStore implements BackupFileHandler {
    public static final String[] iconColumns;
    public static final String[] idIconColumns;
    public static final String[] elementColumns;
    public static final Pattern headerPattern;
    public static final Pattern footerPattern;
    public static final Pattern metaLinePattern;
    public static final String[] patternColumns;
    public static final AppController appController;
    /**
     * gallery_id and origin are UNIQUE but nullable, so any number of rows may lack them. name,
     * author, description, version and code must be non-null.
     */
    private static final String tableElementsCreateQuery = "CREATE TABLE elements (_id INTEGER PRIMARY KEY AUTOINCREMENT,gallery_id TEXT UNIQUE,origin TEXT UNIQUE,name TEXT NOT NULL,author TEXT NOT NULL,description TEXT NOT NULL,version TEXT NOT NULL,requires TEXT,icon BLOB,code TEXT NOT NULL,latest_version TEXT,latest_url TEXT,enabled INTEGER);";
    private static final String tableElementsDeleteQuery = "DROP TABLE IF EXISTS elements";
    /**
     * The UNIQUE pair makes a second insert of the same pattern for one element fail instead of
     * adding a duplicate row.
     */
    private static final String tableIncludeCreateQuery = "CREATE TABLE id_include (_id INTEGER PRIMARY KEY AUTOINCREMENT,element_id INTEGER NOT NULL,pattern STRING NOT NULL, UNIQUE(element_id,pattern));";
    private static final String tableIncludeDeleteQuery = "DROP TABLE IF EXISTS id_include";
    private static final String tableExcludeCreateQuery = "CREATE TABLE id_exclude (_id INTEGER PRIMARY KEY AUTOINCREMENT,element_id INTEGER NOT NULL,pattern STRING NOT NULL, UNIQUE(element_id,pattern));";
    private static final String tableExcludeDeleteQuery = "DROP TABLE IF EXISTS id_exclude";
    /**
     * Twelve placeholders in this column order, with the icon in eighth place. ElementSaver binds
     * its values in the same order.
     */
    private static final String insertElementQuery = "INSERT INTO elements (gallery_id,origin,name,author,description,version,requires,icon,code,latest_version,latest_url,enabled) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";


    public final util.BackgroundExecutor executor;
    public SQLiteDatabase database;

    // statements
    public SQLiteStatement insertStatement;
    public SQLiteStatement updateStatement;
    public SQLiteStatement updateNoIconStatement;
    public SQLiteStatement insertIncludeStatement;
    public SQLiteStatement insertExcludeStatement;
    public SQLiteStatement deleteElementStatement;
    public SQLiteStatement deleteIncludeStatement;
    public SQLiteStatement deleteExcludeStatement;

    /**
     * Id-to-ToggleState cache. readElements consults and fills it, and ElementSaver adds each
     * newly inserted row.
     */
    public final MultiStore cache;
    public final SoftStringCache listCache;
    public final SoftStringCache itemCache;

    static {
        appController = AppController.INSTANCE;

        idIconColumns = new String[]{"_id", "icon"};

        // The icon is left out of this list. The order must match the reads in readElements: the
        // id, ten text columns, then enabled.
        elementColumns = new String[]{"_id","gallery_id","origin","name","author","description","version","requires","code","latest_version","latest_url","enabled"};

        iconColumns = new String[]{"icon"};
        patternColumns = new String[]{"pattern"};

        // The header and footer patterns match the opening and closing lines of the metadata
        // comment block. metaLinePattern captures the key and the value with trailing spaces
        // trimmed: for the line "  // @name  My Script " group 1 is "@name" and group 2 is "My
        // Script".
        headerPattern = Pattern.compile("^\\s*//\\s*==UserScript==.*");
        footerPattern = Pattern.compile("^\\s*//\\s*==/UserScript==.*");
        metaLinePattern = Pattern.compile("^\\s*//\\s*(@\\S+)\\s+(.*\\S)\\s*$");
    }


    public ExtensionStore() {
        this.executor = new util.BackgroundExecutor();
        this.cache = new MultiStore(4, (byte) 0);
        this.listCache = new SoftStringCache(new CacheLoader(21));
        this.itemCache = new SoftStringCache(new CacheLoader(22));
        this.executor.execute(new GroupedActionRunnable(13, this));
    }

    // retries until the database opens; a broken database is recreated
    public static void openDatabase(ExtensionStore database) {
        // There is no retry limit. A broken database has all three tables dropped and recreated,
        // which loses stored scripts. If opening itself fails, the helper is closed and it gives
        // up.
        while (true) {
            // Cleared on every pass so that no ToggleState from an earlier database carries over
            // into the reopened one.
            database.cache.clearMap();
            SQLiteOpenHelper helper = null;
            try {
                helper = new FeedDbHelper(database);
                database.database = helper.getWritableDatabase();
                database.insertStatement = database.database.compileStatement(insertElementQuery);
                database.updateStatement = database.buildUpdateStatement(false);
                database.updateNoIconStatement = database.buildUpdateStatement(true);
                database.deleteElementStatement = database.database.compileStatement("DELETE FROM elements WHERE _id=? ;");
                database.insertIncludeStatement = database.database.compileStatement("INSERT INTO id_include (element_id,pattern) VALUES (?,?);");
                database.deleteIncludeStatement = database.database.compileStatement("DELETE FROM id_include WHERE element_id=? ;");
                database.insertExcludeStatement = database.database.compileStatement("INSERT INTO id_exclude (element_id,pattern) VALUES (?,?);");
                database.deleteExcludeStatement = database.database.compileStatement("DELETE FROM id_exclude WHERE element_id=? ;");
                return;
            } catch (SQLException unused) {
                // The database field still holds whatever was assigned before the failure.
                // Example: if getWritableDatabase throws, the field is null and the loop ends
                // without a database. If a compileStatement throws instead, the tables are
                // recreated and the next pass compiles against the fresh schema.
                SQLiteDatabase db = database.database;

                if (db != null) {
                    database.recreateTables(db);
                    SQLiteDatabase db2 = database.database;

                    db2.close();
                    database.database = null;
                }
                if (helper != null) {
                    helper.close();
                }
                if (db == null) {
                    return;
                }
            }
        }
    }

    public static String lookupLastValue(String str, HeaderParser headerParser, String str2, String str3) {
        String last;

        String temp = str2 + ":" + str;
        ArrayList arrayList = (ArrayList) headerParser.headers.get(temp);

        if (arrayList != null && !arrayList.isEmpty()) {
            last = (String) arrayList.get(arrayList.size() - 1);
        } else {
            last = null;
        }

        if (last == null) {
            String last2 = null;
            ArrayList arrayList2 = (ArrayList) headerParser.headers.get(str2);
            if (arrayList2 != null && !arrayList2.isEmpty()) {
                last2 = (String) arrayList2.get(arrayList2.size() - 1);
            }
            if (last2 != null) {
                return last2;
            }
            return str3;
        }

        return last;
    }

    /**
     * Returns the whole list for "str2:str" if that key exists, else the list for str2, else a new
     * empty list. Unlike lookupLastValue, a present but empty list for the first key is returned
     * as is, without falling back. A found list is the map's own object, not a copy.
     */
    public static ArrayList lookupList(String str, HeaderParser headerParser, String str2) {
        String str3 = str2 + ":" + str;
        ArrayList headerKeyList = (ArrayList) headerParser.headers.get(str3);

        if (headerKeyList == null) {
            headerKeyList = null;
        }

        String scriptDefaultKey;
        if (headerKeyList == null) {
            scriptDefaultKey = str2;
            headerKeyList = (ArrayList) headerParser.headers.get(scriptDefaultKey);

            if (headerKeyList == null) {
                headerKeyList = new ArrayList();
            }
        }

        return headerKeyList;
    }

    /**
     * Reads every element row with no filter or ordering. Rows already in the cache come back as
     * their cached ToggleState.
     */
    public static ArrayList queryAll(ExtensionStore database) {
        Cursor cursor = database.database.query("elements", elementColumns, null, null, null, null, null);
        MultiStore multiStore = new MultiStore(cursor);
        ArrayList<ToggleState> list = database.readElements(multiStore);
        multiStore.closeCursor();
        return list;
    }

    @Override
    public final String getName() {
        return "extensions";
    }

    @Override
    public final boolean restore(File extensionsDbPath, ContentResolver contentResolver, Uri uri) {

        util.BackgroundExecutor executor = this.executor;
        // The copy runs as a UriCopyTask on the store's executor, and its Boolean result becomes
        // the return value.
        return (Boolean) executor.submit(new UriCopyTask(this, contentResolver, uri, extensionsDbPath)).takeValue();
    }

    @Override
    public final boolean validate(File extensionsDbPath) {
        util.BackgroundExecutor executor = this.executor;
        return (Boolean) executor.submit(new BackgroundTask(this, 7, extensionsDbPath)).takeValue();
    }

    // clean up database
    public final void recreateTables(SQLiteDatabase database) {
        // Dropping all three tables deletes every element and pattern. The cache is cleared as
        // well, so no ToggleState refers to a deleted row.
        database.execSQL(tableElementsDeleteQuery);
        database.execSQL(tableElementsCreateQuery);

        MultiStore multiStore = this.cache;
        multiStore.clearMap();
        database.execSQL(tableIncludeDeleteQuery);
        database.execSQL(tableIncludeCreateQuery);
        database.execSQL(tableExcludeDeleteQuery);
        database.execSQL(tableExcludeCreateQuery);
    }

    /**
     * Reads elements info from the database.
     */
    // note: does not read icon
    public final ArrayList readElements(MultiStore multiStore) {
        // The cursor must have been queried with elementColumns, because the reads below follow
        // that order. The list capacity is the cursor's row count.
        ArrayList list = new ArrayList(((Cursor) multiStore.target).getCount());
        while (multiStore.moveToNextRow()) {
            Long l = multiStore.readLong();
            String str = multiStore.readString();
            String str2 = multiStore.readString();
            String str3 = multiStore.readString();
            String str4 = multiStore.readString();
            String str5 = multiStore.readString();
            String str6 = multiStore.readString();
            String str7 = multiStore.readString();
            String str8 = multiStore.readString();
            String str9 = multiStore.readString();
            String str10 = multiStore.readString();
            Boolean bool = multiStore.readBoolean();

            MultiStore cache1 = this.cache;
            // A cached ToggleState wins over the row just read, and the freshly read values are
            // then discarded. On a miss, a record is built with a null icon and cached for later
            // reads.
            ToggleState info1 = (ToggleState) cache1.getCached(l);
            if (info1 == null) {
                ToggleState info2 = new ToggleState(l, str, str2, str3, str4, str5, str6, str7, null, str8, str9, str10, bool);
                MultiStore cache2 = this.cache;
                cache2.putCached(l, info2);
                info1 = info2;
            }

            list.add(info1);
        }

        return list;
    }

    // boo=true leaves the icon column out of the update
    public final SQLiteStatement buildUpdateStatement(boolean boo) {
        // Example: boo=false gives thirteen placeholders, with icon between requires and code,
        // while boo=true gives twelve. In both cases the id is the last placeholder.
        return database.compileStatement("UPDATE elements SET gallery_id=?,origin=?,name=?,author=?,description=?,version=?,requires=?," + (boo ? "" : "icon=?,") + "code=?,latest_version=?,latest_url=?,enabled=? WHERE _id=? ;");
    }
}
