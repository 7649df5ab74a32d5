/*
 * Opens the favicon and history SQLite store for a HistoryDatabase, compiles the reusable
 * statements it keeps in that object's fields, and prunes old history and unused icons. Any mode
 * other than MODE_INIT instead calls HistoryDatabase.recreateTables with true. IconRequest.call
 * executes those compiled statements and reads base.database directly, so it depends on the init
 * pass having run first. Icons survive the cleanup only if their fav_url belongs to a site
 * returned by collectUrls or to an elements row that is left after pruning.
 */
package app.favicon;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.feed.FeedDbHelper;
import app.media.AppController;
import app.dalvatra.DalvaTraHolder;
import app.dalvatra.DalvaTraManager;

import java.util.ArrayList;

/**
 * A Runnable, so setup or teardown can be handed to a thread or executor; mode selects which one
 * runs.
 */
public final class DatabaseInitTask implements Runnable {

    /** Initialization. */
    static final int MODE_INIT = 0;

    /** Operation mode. */
    public final int mode;

    /** Histories database reference. */
    public final HistoryDatabase db;

    /** Constructor. */
    public DatabaseInitTask(final HistoryDatabase base,
            final int run) {
        mode = run;
        db = base;
    }

    @Override
    public void run() {
        final HistoryDatabase db = this.db;
        switch (mode) {
            // Initialization.
            case MODE_INIT:
                // Repeats the whole setup until one pass completes with no SQLException; it gives
                // up when the database itself cannot be opened.
                init: while (true) {
                    // Create
                    SQLiteOpenHelper helper = null;
                    // Everything from opening to pruning sits in one try, so a failure at any step
                    // discards the partial setup and the next pass starts again from a new helper.
                    try {
                        // Create database.
                        helper = new FeedDbHelper(db);
                        // If getWritableDatabase throws, this assignment never happens and the
                        // catch sees whatever db.database held before.
                        db.database = helper.getWritableDatabase();
                        final SQLiteDatabase store = db.database;
                        // Insert element statement
                        db.insertElementStatement = store.compileStatement(
                                "INSERT INTO elements (name,url,settled,add_time,visit_time,visit_count)" //NON-NLS
                                        + " VALUES (?,?,?,?,?,?);"); //NON-NLS
                        // Update element statement
                        db.updateVisitStatement = store.compileStatement(
                                "UPDATE elements SET name=?,url=?,settled=?,add_time=?,visit_time=?,visit_count=?" //NON-NLS
                                        + " WHERE _id=? ;"); //NON-NLS
                        // Remove element statement.
                        db.deleteElementStatement = store.compileStatement(
                                "DELETE FROM elements WHERE _id=? ;"); //NON-NLS
                        // Insert favicon statement
                        db.queryElementStatement = store.compileStatement(
                                "INSERT INTO favicon (fav_icon,fav_url,fav_ref)" //NON-NLS
                                        + " VALUES (?,?,0);"); //NON-NLS
                        // Update favicon statement.
                        db.insertFaviconStatement = store.compileStatement(
                                "UPDATE favicon SET fav_icon=? WHERE fav_url=? ;"); //NON-NLS
                        // Compute favicons count.
                        HistoryDatabase.countFavicons(db);
                        // Keeps only the 16384 most recently visited elements rows. With 20000
                        // rows, the 3616 rows with the oldest visit_time are deleted; rows tied at
                        // the cut-off are kept or dropped in whatever order SQLite returns them.
                        String query = "DELETE FROM elements WHERE _id NOT IN " //NON-NLS
                                + "(SELECT _id FROM elements" //NON-NLS
                                + " ORDER BY visit_time DESC" //NON-NLS
                                + " LIMIT 16384);"; //NON-NLS
                        // Remove old records.
                        SQLiteStatement command = store.compileStatement(query);
                        // One-shot statements are executed, cleared and closed at once rather than
                        // kept on the HistoryDatabase like the statements above.
                        command.execute();
                        command.clearBindings();
                        command.close();
                        // Clear all references.
                        command = store.compileStatement(
                                "UPDATE favicon SET fav_ref = 0;"); //NON-NLS
                        // Sets every icon to unreferenced. The two marking passes below set
                        // fav_ref back to 1 for icons still in use, and the final DELETE removes
                        // the rest.
                        command.execute();
                        command.clearBindings();
                        command.close();
                        // Set usual sites referenced.
                        final AppController usual = DalvaTraManager.ui;
                        // Get usual sites.
                        final ArrayList<String> urls = DalvaTraHolder.dalvaTra.collectUrls();
                        // Request.
                        command = store.compileStatement(
                                "UPDATE favicon SET fav_ref= 1 WHERE fav_url = ?;"); //NON-NLS
                        // Mark the icon of each usual site as referenced.
                        for (final String io : urls) {
                            // A null url is bound as NULL, and since fav_url = NULL is never true
                            // in SQL, such an entry marks nothing.
                            if (io == null) {
                                command.bindNull(1);
                            } else {
                                command.bindString(1, io);
                            }
                            command.execute();
                            // Bindings are cleared after each url, so the reused statement starts
                            // empty for the next one.
                            command.clearBindings();
                        }
                        command.close();
                        // Build query.
                        query = "UPDATE favicon" //NON-NLS
                                + " SET fav_ref = 1" //NON-NLS
                                + " WHERE fav_url" //NON-NLS
                                + " IN (SELECT url" //NON-NLS
                                + " FROM elements" //NON-NLS
                                + ");"; //NON-NLS
                        // Compile statements.
                        command = store.compileStatement(query);
                        // Marks icons whose fav_url equals the url of any remaining elements row.
                        // The 16384-row pruning has to run before this step for the icons of
                        // dropped pages to lose their mark.
                        command.execute();
                        command.clearBindings();
                        command.close();
                        query = "DELETE FROM favicon" //NON-NLS
                                + " WHERE fav_ref <> 1;"; //NON-NLS
                        // Remove unreferenced icons.
                        command = store.compileStatement(query);
                        // Deletes every icon that neither pass marked. New icons inserted by
                        // IconRequest start with fav_ref 0, so a later init also removes them
                        // unless one of the passes marks them.
                        command.execute();
                        command.clearBindings();
                        command.close();
                        // Compute favicons count.
                        HistoryDatabase.countFavicons(db);
                        // Leaves the retry loop only once the full pass, including the second
                        // countFavicons call, has succeeded.
                        break init;
                    } catch (SQLException eo) {
                        // Close old instance and retry.
                        final SQLiteDatabase database = db.database;
                        if (database != null) {
                            // A failure with an open database sends its tables to recreateTables
                            // with false; the connection is then closed and cleared, so the next
                            // pass reopens it.
                            HistoryDatabase.recreateTables(db, database, false);
                            db.database.close();
                            db.database = null;
                        }
                        if (helper != null) {
                            helper.close();
                        }
                        // Nothing was open to reset, so the loop ends instead of retrying, and
                        // db.database stays null.
                        if (database == null) {
                            break init;
                        }
                    }
                }
                break;
            // Destruction.
            default:
                // Teardown uses the current db.database, which is null if init ended without
                // opening the store.
                HistoryDatabase.recreateTables(db, db.database, true);
                break;
        }
    }

}
