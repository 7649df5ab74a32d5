/*
 * Holds the closed-tab SQLite database, its precompiled insert and delete statements, and the
 * executor that setup, queries, writes and deletes are queued on. The constructor only queues the
 * setup task, so db and both statements stay null until that task has run. Later work on the
 * executor reads these fields and depends on setup having filled them.
 */
package app.favicon;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import util.BackgroundExecutor;

import app.gesture.MultiStore;
import app.media.AppController;

public final class ClosedTabDatabase {

    static {
        AppController controller = AppController.INSTANCE;
    }

    /**
     * This column order is the order fromCursor reads values in: id, name, url, theme color, user
     * agent, silent flag, closed time.
     */
    public static final String[] LIST_COLUMNS = {
            "_id",
            "name",
            "url",
            "themeColor",
            "userAgent",
            "silentUA",
            "closedTime",
    };
    public static final String[] FAVICON_COLUMNS = {"favicon"};
    public static final String[] STATE_COLUMNS = {"state"};

    public SQLiteDatabase db;
    public SQLiteStatement insertStatement;
    public SQLiteStatement deleteStatement;
    public final BackgroundExecutor executor = new BackgroundExecutor();

    public ClosedTabDatabase() {
        executor.execute(new DbSetupTask(this, DbSetupTask.TYPE_SETUP));
    }

    /**
     * Builds one IconEntry per cursor row while moveToNextRow advances. Each read takes the next
     * column, so the reads must follow LIST_COLUMNS order.
     */
    public static IconEntry[] fromCursor(ClosedTabDatabase owner, MultiStore statement) {
        // The array is sized from the row count, so an empty cursor gives an empty array.
        IconEntry[] iconEntries = new IconEntry[((Cursor) statement.target).getCount()];
        for (int i = 0; statement.moveToNextRow(); i++) {
            Long rowId = statement.readLong();
            String name = statement.readString();
            String url = statement.readString();
            Integer themeColor = statement.readInt();
            String uas = statement.readString();
            Boolean sua = statement.readBoolean();
            // closedTime column is read but not kept
            statement.readLong();
            iconEntries[i] = new IconEntry(rowId, name, url, themeColor, uas, sua);
        }
        return iconEntries;
    }
}
