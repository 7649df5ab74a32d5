/*
 * Holds the one thumbnail database, created when this class first loads.
 */
package app.history;

/** The thumbnail database. */
public abstract class HistoryDatabaseHolder {
    public static final HistoryDatabase instance = new HistoryDatabase();
}
