/*
 * Loads every stored rule from the "elements" table on the caller's thread, ordering rows by a
 * column set chosen from the sort mode, and returns them as a UserAgentRule array. The cursor is
 * wrapped so that readEntries can turn rows into rules, and it is closed after reading.
 */
package app.settings;

import app.gesture.MultiStore;

import java.util.concurrent.Callable;

import util.SwipeDirections;

public final class LoadRulesCallable implements Callable {
    public final ViewModeDatabase database;
    public final int sortMode;
    public LoadRulesCallable(ViewModeDatabase database, int sortMode) {
        this.database = database;
        this.sortMode = sortMode;
    }

    @Override
    public final Object call() {
        String order = null;
        // Even ordinals sort ascending and odd ones descending on the same columns. Any other
        // ordinal leaves order null, so the query runs with no ORDER BY.
        switch(SwipeDirections.ordinal(this.sortMode)) {
            case 0: order = "add_time ASC "; break;
            case 1: order = "add_time DESC"; break;
            case 2: order = "update_time ASC "; break;
            case 3: order = "update_time DESC"; break;
            case 4: order = "url_pattern ASC "; break;
            case 5: order = "url_pattern DESC"; break;
            case 6: order = "user_agent ASC , app_package ASC , app_activity ASC "; break;
            case 7: order = "user_agent DESC, app_package DESC, app_activity DESC"; break;
        }
        ViewModeDatabase db = this.database;
        MultiStore cursor = new MultiStore(db.database.query("elements", ViewModeDatabase.columns, null, null, null, null, order));
        UserAgentRule[] result = ViewModeDatabase.readEntries(db, cursor);
        cursor.closeCursor();
        return result;
    }
}
