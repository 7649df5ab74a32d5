/*
 * Creates the shared history database once, queuing its opening when the class loads.
 */
package app.search;

public abstract class SearchHistoryHolder {
    public static final SearchHistoryDatabase history = new SearchHistoryDatabase();
}
