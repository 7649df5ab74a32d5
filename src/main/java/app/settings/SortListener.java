package app.settings;

/**
 * Marks the page that re-sorts its rule list after the rule editor saved a change.
 */
public interface SortListener {
}
