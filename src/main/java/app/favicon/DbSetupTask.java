/*
 * Opens or resets the closed-tab database on the closed-tab executor. TYPE_SETUP opens it through
 * FeedDbHelper, compiles the insert and delete statements onto the owner, and trims the table to
 * the 2000 most recently closed rows. TYPE_DROP drops and recreates the elements table on the
 * already open database. The table layout in both CREATE statements must match the insert's
 * columns and the column arrays in ClosedTabDatabase.
 */
package app.favicon;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.feed.FeedDbHelper;

public final class DbSetupTask implements Runnable {

    static final int TYPE_SETUP = 0, TYPE_DROP = 1;

    public final int mode;
    public final ClosedTabDatabase owner;

    public DbSetupTask(ClosedTabDatabase owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (mode) {
            case TYPE_SETUP:
                ClosedTabDatabase owner = this.owner;
                // Retries until the database opens; a broken table is recreated first. It gives up
                // when the database itself cannot be opened.
                while (true) {
                    SQLiteOpenHelper helper = null;
                    try {
                        helper = new FeedDbHelper(owner);
                        owner.db = helper.getWritableDatabase();
                        // DbWriteCallable fills these eight placeholders: seven through MultiStore
                        // and the state blob bound by hand.
                        owner.insertStatement = owner.db.compileStatement(
                                "INSERT INTO elements (name,url,themeColor,userAgent,silentUA,closedTime,favicon,state) VALUES (?,?,?,?,?,?,?,?);");
                        owner.deleteStatement =
                                owner.db.compileStatement("DELETE FROM elements WHERE _id=? ;");

                        // Keeps only the 2000 newest rows by closedTime. Older rows are deleted
                        // each time setup succeeds.
                        SQLiteStatement clearStatement = owner.db.compileStatement(
                                "DELETE FROM elements" +
                                        " WHERE _id NOT IN (SELECT _id FROM elements ORDER BY closedTime DESC LIMIT 2000);");
                        clearStatement.execute();
                        clearStatement.clearBindings();
                        clearStatement.close();
                        return;
                    } catch (SQLException e) {
                        // db stays null if getWritableDatabase itself threw. Then nothing is
                        // dropped and the setup gives up.
                        SQLiteDatabase database = owner.db;
                        if (database != null) {
                            // A failure after opening, for example compiling against a broken
                            // table, ends up here. The table is rebuilt, the database closed, and
                            // db reset to null so the next pass reopens it from scratch.
                            database.execSQL("DROP TABLE IF EXISTS elements");
                            database.execSQL("CREATE TABLE elements (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,url TEXT,themeColor INTEGER,userAgent TEXT,silentUA INTEGER,closedTime INTEGER,favicon BLOB,state BLOB);");
                            owner.db.close();
                            owner.db = null;
                        }
                        if (helper != null)
                            helper.close();
                        if (database == null)
                            return;
                    }
                }
            default:
                // Requires db to be open already, which means setup has succeeded; with a null db
                // this throws.
                SQLiteDatabase db = this.owner.db;
                db.execSQL("DROP TABLE IF EXISTS elements");
                db.execSQL("CREATE TABLE elements (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,url TEXT,themeColor INTEGER,userAgent TEXT,silentUA INTEGER,closedTime INTEGER,favicon BLOB,state BLOB);");
                return;
        }
    }
}
