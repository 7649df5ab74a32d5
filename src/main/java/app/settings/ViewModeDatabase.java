/*
 * Stores URL rules, each holding a pattern, user agent, app package and activity, score, times and
 * an enabled flag, in an SQLite table named elements, and acts as a backup handler for them. The
 * constructor queues GroupedActionRunnable code 16 on its own executor; openDatabase opens the
 * database through BookmarkDbHelper, compiles insert, update and delete statements and seeds
 * default rules when the helper reports a new database. readEntries turns cursor rows into
 * UserAgentRule objects reused by id through entryCache. Queries, validation and restore are
 * submitted to the same executor.
 */
package app.settings;

import app.adblock.MultiKindHolder;
import app.appcache.BackupFileHandler;
import app.autofill.BackgroundTask;
import app.autofill.UriCopyTask;
import app.bookmark.BookmarkDbHelper;
import app.favicon.GroupedActionRunnable;
import app.gesture.MultiStore;
import app.http.AppUtils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;
import util.BackgroundExecutor;

import java.io.File;

public final class ViewModeDatabase implements BackupFileHandler {
    /**
     * Projection order; readEntries reads values in this order, and the insert statement names
     * columns 1 to 10 in the same order.
     */
    public static final String[] columns = {
        "_id",
        "url_pattern",      // 1 = string (TEXT)
        "original_url",     // 2 = string (TEXT)
        "matching_type",    // 3 = string (TEXT)
        "user_agent",       // 4 = string (TEXT)
        "app_package",      // 5 = string (TEXT)
        "app_activity",     // 6 = string (TEXT)
        "score",            // 7 = long (INTEGER)
        "add_time",         // 8 = long (INTEGER)
        "update_time",      // 9 = long (INTEGER)
        "enabled"          // 10 = boolean (INTEGER)
    };
    /**
     * Each shown row has null in its fourth and fifth slots, so all six defaults are saved with
     * enabled false and a null user agent.
     */
    public static final String[][] defaultEntries = {
        // pattern, package, activity, enabled (non-null = true), userAgent
        {"*://maps.google.com/*", "com.google.android.apps.maps", "com.google.android.maps.MapsActivity", null, null},
        {"*://maps.google.co.jp/*", "com.google.android.apps.maps", "com.google.android.maps.MapsActivity", null, null},
        {"*://www.youtube.com/*watch*v=*", "com.google.android.youtube", "", null, null},
        {"*://m.youtube.com/*watch*v=*", "com.google.android.youtube", "", null, null},
        {"*://r.gnavi.co.jp/*", "jp.co.gnavi.activity", "jp.co.gnavi.activity.GourmetNavigationActivity", null, null},
        {"*://mobile.gnavi.co.jp/*", "jp.co.gnavi.activity", "jp.co.gnavi.activity.GourmetNavigationActivity", null, null},
    };

    public final BackgroundExecutor executor = new BackgroundExecutor();
    /**
     * Maps row id to UserAgentRule; cleared on every open attempt and after the table is rebuilt,
     * so no object from a dropped table is handed out again.
     */
    public final MultiStore entryCache = new MultiStore(4, (byte) 0);
    public SQLiteDatabase database;
    public SQLiteStatement insertStatement;
    public SQLiteStatement updateStatement;
    public SQLiteStatement deleteStatement;

    public ViewModeDatabase() {
        this.executor.execute(new GroupedActionRunnable(16, this));
    }

    // Retries until the database opens; after a failure the table is recreated first. It gives up
    // when the database itself cannot be opened.
    @WorkerThread
    public static void openDatabase(ViewModeDatabase db) {
        while (true) {
            db.entryCache.clearMap();
            BookmarkDbHelper helper = null;
            try {
                helper = new BookmarkDbHelper(db);
                // Assigned before the statements are compiled, so the catch block can tell a
                // failed open (field still null) from a later failure.
                db.database = helper.getWritableDatabase();
                db.insertStatement = db.database.compileStatement(
                    "INSERT INTO elements (" +
                            "url_pattern," +
                            "original_url," +
                            "matching_type," +
                            "user_agent," +
                            "app_package," +
                            "app_activity," +
                            "score," +
                            "add_time," +
                            "update_time," +
                            "enabled" +
                            ") VALUES (?,?,?,?,?,?,?,?,?,?);"
                );
                // Eleven placeholders: the ten data columns in projection order, then the _id of
                // the row to change.
                db.updateStatement = db.database.compileStatement(
                    "UPDATE elements SET " +
                            "url_pattern=?," +
                            "original_url=?," +
                            "matching_type=?," +
                            "user_agent=?," +
                            "app_package=?," +
                            "app_activity=?," +
                            "score=?," +
                            "add_time=?," +
                            "update_time=?," +
                            "enabled=? " +
                            "WHERE _id=? ;"
                );
                db.deleteStatement = db.database.compileStatement(
                    "DELETE FROM elements WHERE _id=? ;"
                );
                // Defaults are written only when the helper reports it created the database, so
                // later opens do not add them again.
                if (helper.created) {
                    boolean enabled;
                    for (String[] rule : defaultEntries) {
                        // Each default becomes a new rule with no id, no original URL, matching
                        // type BY_CUSTOM and null score and times before it is saved.
                        new UserAgentRule(
                                null,
                                rule[0],
                                null,
                                "BY_CUSTOM",
                                normalizeUserAgent(rule[4]),
                                rule[1],
                                rule[2],
                                null,
                                null,
                                null,
                                enabled = (rule[3] != null)
                        ).save(db);
                    }
                }
                return;
            } catch (SQLException e) {
                // The table is dropped, recreated empty and the database closed before the loop
                // tries again. If the database never opened, only the helper is closed and it
                // gives up.
                boolean opened = db.database != null;
                if (opened) {
                    db.database.execSQL("DROP TABLE IF EXISTS elements");
                    db.database.execSQL(
                        "CREATE TABLE elements (" +
                                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "url_pattern TEXT NOT NULL," +
                                "original_url TEXT," +
                                "matching_type TEXT," +
                                "user_agent TEXT," +
                                "app_package TEXT," +
                                "app_activity TEXT," +
                                "score INTEGER," +
                                "add_time INTEGER," +
                                "update_time INTEGER," +
                                "enabled INTEGER" +
                                ");"
                    );
                    db.entryCache.clearMap();
                    db.database.close();
                    db.database = null;
                }
                if (helper != null) {
                    helper.close();
                }
                if (!opened) {
                    return;
                }
            }
        }
    }

    @AnyThread
    public final MultiKindHolder queryByPattern(String pattern) {
        // Returns the holder from submitting BackgroundTask code 12 with the pattern; the caller
        // takes the result from it.
        return this.executor.submit(new BackgroundTask(this, 12, pattern));
    }

    @WorkerThread
    public static UserAgentRule[] readEntries(ViewModeDatabase db, MultiStore cursor) {
        // Sized from the cursor's row count; values are read in column order because the read
        // calls take no index.
        UserAgentRule[] result = new UserAgentRule[((Cursor) cursor.target).getCount()];
        int i = 0;
        while (cursor.moveToNextRow()) {
            Long id = cursor.readLong(); // 0
            String pattern = cursor.readString(); // 1
            String originalUrl = cursor.readString(); // 2
            String matchingType = cursor.readString(); // 3
            // User agent markers are resolved on read as well, so stored rules and seeded defaults
            // both pass through normalizeUserAgent.
            String userAgent = normalizeUserAgent(cursor.readString()); // 4
            String appPackage = cursor.readString(); // 5
            String appActivity = cursor.readString(); // 6
            Long score = cursor.readLong(); // 7
            Long addTime = cursor.readLong(); // 8
            Long updateTime = cursor.readLong(); // 9
            Boolean enabled = cursor.readBoolean(); // 10
            MultiStore entryCache = db.entryCache;
            // A rule cached for this id is returned unchanged; the fresh row values are not
            // applied to it.
            UserAgentRule entry = (UserAgentRule) entryCache.getCached(id);
            if (entry == null) {
                entry = new UserAgentRule(
                        id,
                        pattern,
                        originalUrl,
                        matchingType,
                        userAgent,
                        appPackage,
                        appActivity,
                        score,
                        addTime,
                        updateTime,
                        enabled
                );
                entryCache.putCached(id, entry);
            }
            result[i++] = entry;
        }
        return result;
    }

    /**
     * A non-empty value containing the first marker string becomes UserAgentRule.userAgentOf(1),
     * one containing the second becomes AppUtils.getUserAgent(), and null, empty or any other
     * value is returned as given. The first check runs first, so a value with both markers gets
     * the first result.
     */
    public static String normalizeUserAgent(String userAgent) {
        if (!TextUtils.isEmpty(userAgent)
                && userAgent.contains(" (PC_USER_AGENT_SLEIPNIR)")) {
            return UserAgentRule.userAgentOf(1);
        } else if (!TextUtils.isEmpty(userAgent)
                && userAgent.contains(" (CHROME_USER_AGENT_SLEIPNIR)")) {
            return AppUtils.getUserAgent();
        } else {
            return userAgent;
        }
    }

    @Override
    public final String getName() {
        return "viewmodes";
    }

    @AnyThread
    @Override
    public final boolean validate(File path) {
        // Validation runs as BackgroundTask code 11 with the file on the database executor, and
        // takeValue's result is cast to boolean.
        return (boolean) this.executor.submit(new BackgroundTask(
                this, 11, path
        )).takeValue();
    }

    @AnyThread
    @Override
    public final boolean restore(
            File path,
            ContentResolver resolver,
            Uri uri
    ) {
        // Restore runs as UriCopyTask mode 3 with the file, resolver and URI on the same executor,
        // and its result is cast the same way.
        return (boolean) this.executor.submit(new UriCopyTask(
                this, path, resolver, uri, 3
        )).takeValue();
    }
}
