/*
 * Holds the one shared ClosedTabDatabase, created when this class is first initialized.
 */
package app.favicon;

public abstract class ClosedTabStore {
    public static final ClosedTabDatabase instance = new ClosedTabDatabase();
}
