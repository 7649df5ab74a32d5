/*
 * Runs the history database's background setup against the owning SearchHistoryDatabase, writing
 * the opened database and two compiled statements into its public fields. Mode 0 opens the
 * database through FeedDbHelper, prepares the insert and update statements and trims old rows. Any
 * other mode only recreates the table on the database the owner already holds.
 */
package app.search;

import app.feed.FeedDbHelper;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public final class DatabaseInitTask implements Runnable {

    public final SearchHistoryDatabase owner;
    /**
     * 0 selects the open-and-prepare path; every other value falls to the table-recreate branch.
     */
    public final int mode;

    public DatabaseInitTask(SearchHistoryDatabase history, int mode) {
        super();
        this.owner = history;
        this.mode = mode;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                SearchHistoryDatabase history = this.owner;
                // After a failure the table is recreated first and the open is retried; if the
                // database itself cannot be opened, it gives up
                while (true) {
                    FeedDbHelper helper = null;
                    try {
                        helper = new FeedDbHelper(history);
                        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
                        // Stored before anything else can fail, so the catch block can tell a
                        // failed open (field still null) from a failure after opening.
                        history.database = sqLiteDatabase;
                        SQLiteStatement sQLiteStatement = sqLiteDatabase.compileStatement("INSERT INTO elements (word,url,suggest_data,suggest_time,search_time,search_count) VALUES (?,?,?,?,?,?);");
                        history.insertStatement = sQLiteStatement;
                        String sql0 = "UPDATE elements SET word=?,url=?,suggest_data=?,suggest_time=?,search_time=?,search_count=? WHERE _id=? ;";
                        history.updateStatement = history.database.compileStatement(sql0);
                        // Keeps only the 256 rows with the latest search_time; with 300 rows, the
                        // 44 oldest are deleted.
                        SQLiteStatement trimStatement = history.database.compileStatement("DELETE FROM elements WHERE _id NOT IN (SELECT _id FROM elements ORDER BY search_time DESC LIMIT 256);");
                        trimStatement.execute();
                        trimStatement.clearBindings();
                        // The trim statement is used once and closed here, while the insert and
                        // update statements stay open on the owner for later writes.
                        trimStatement.close();
                        return;
                    } catch (SQLException error) {
                        boolean opened = history.database != null;
                        if (opened) {
                            // createTable drops and recreates the elements table and empties both
                            // caches before the next attempt.
                            history.createTable(history.database);
                            history.database.close();
                            history.database = null;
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
            default: {
                final SearchHistoryDatabase history = this.owner;
                history.createTable(history.database);
                break;
            }
        }
    }
}
