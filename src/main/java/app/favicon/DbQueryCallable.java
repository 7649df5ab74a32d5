/*
 * Loads the list entries for one day range, newest first, from the closed-tab store (kind 0) or
 * the history store (any other kind). from and to count whole days back from the start of tomorrow
 * in local time. Rows are kept whose timestamp lies from the start of day to up to one millisecond
 * before the start of day from. An empty or reversed range, or an SQLException, gives an empty
 * array instead of null.
 */
package app.favicon;

import android.database.Cursor;
import android.database.SQLException;

import app.gesture.MultiStore;
import app.http.FileUtils;

import java.util.Calendar;
import java.util.concurrent.Callable;

public final class DbQueryCallable implements Callable<Object> {

    public final int kind;
    public final Object owner;
    public final int from;
    public final int to;

    public DbQueryCallable(Object owner, int from, int to, int mode) {
        this.kind = mode;
        this.owner = owner;

        this.from = from;
        this.to = to;
    }

    @Override
    public Object call() {
        int to1 = to;
        int from1 = from;
        Object owner = this.owner;

        switch (kind) {
            case 0:
                ClosedTabDatabase db = (ClosedTabDatabase)owner;

                IconEntry[] entries;
                // to is the older edge, so it must exceed from; from == to is an empty range.
                if (from1 >= to1) {
                    entries = new IconEntry[0];
                } else {
                    char[] chars = FileUtils.CHARS;
                    Calendar current = Calendar.getInstance();
                    // Truncating to midnight and adding one day gives the start of tomorrow, the
                    // zero point for both offsets.
                    current.set(Calendar.HOUR_OF_DAY, 0);
                    current.set(Calendar.MINUTE, 0);
                    current.set(Calendar.SECOND, 0);
                    current.set(Calendar.MILLISECOND, 0);
                    current.add(Calendar.DAY_OF_MONTH, 1);

                    // Example: from=0, to=1 gives to2 = start of today and from2 = start of
                    // tomorrow, which covers all of today. from=1, to=7 covers the six days before
                    // today.
                    Calendar from2 = (Calendar) current.clone();
                    from2.add(Calendar.DAY_OF_MONTH, - from1);
                    Calendar to2 = (Calendar) current.clone();
                    to2.add(Calendar.DAY_OF_MONTH, - to1);

                    try {
                        // BETWEEN includes both ends. Subtracting 1 from the upper bound keeps a
                        // row stamped exactly at from2 in the newer range only.
                        Cursor cursor = db.db.query("elements", ClosedTabDatabase.LIST_COLUMNS,
                                "closedTime BETWEEN ? AND ?",
                                new String[] {String.valueOf(to2.getTimeInMillis()), String.valueOf(from2.getTimeInMillis() - 1)},
                                null, null, "closedTime DESC");
                        MultiStore statement = new MultiStore(cursor);
                        try {
                            entries = ClosedTabDatabase.fromCursor(db, statement);
                        } finally {
                            statement.closeCursor();
                        }
                    } catch (SQLException e) {
                        entries = new IconEntry[0];
                    }
                }
                return entries;
            default:
                HistoryDatabase db1 = (HistoryDatabase)owner;

                HistoryItem2[] entries1;
                if (from1 >= to1) {
                    entries1 = new HistoryItem2[0];
                }
                else {
                    char[] chars = FileUtils.CHARS;
                    Calendar current = Calendar.getInstance();
                    current.set(Calendar.HOUR_OF_DAY, 0);
                    current.set(Calendar.MINUTE, 0);
                    current.set(Calendar.SECOND, 0);
                    current.set(Calendar.MILLISECOND, 0);
                    current.add(Calendar.DAY_OF_MONTH, 1);

                    Calendar from2 = (Calendar) current.clone();
                    from2.add(Calendar.DAY_OF_MONTH, - from1);
                    Calendar to2 = (Calendar) current.clone();
                    to2.add(Calendar.DAY_OF_MONTH, - to1);

                    try {
                        // Same day arithmetic as the closed-tab branch, but only rows with settled
                        // set are listed, keyed by visit_time.
                        Cursor cursor = db1.database.query("elements", HistoryDatabase.HISTORY_COLUMNS,
                                "settled!=0 AND visit_time BETWEEN ? AND ?",
                                new String[] {String.valueOf(to2.getTimeInMillis()), String.valueOf(from2.getTimeInMillis() - 1)},
                                null, null, "visit_time DESC");
                        MultiStore statement = new MultiStore(cursor);
                        try {
                            entries1 = HistoryDatabase.readElements(db1, statement);
                        } finally {
                            statement.closeCursor();
                        }
                    } catch (SQLException e) {
                        entries1 = new HistoryItem2[0];
                    }
                }
                return entries1;
        }
    }
}
