/*
 * Runs one row-level action by id, chosen by kind. Kinds 0, 1, 2 and the default delete the row
 * through a precompiled statement owned by the closed-tab, history, extension or view-mode store.
 * The last three of these also evict the row from that store's in-memory cache. Kind 3 deletes
 * nothing and opens the rule editor for the id instead. The owner must match the kind, or the cast
 * throws.
 */
package app.favicon;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import app.bookmark.ItemLongClickHandler;
import app.settings.RuleListFragment;
import app.settings.UserAgentRule;
import app.settings.ViewModeDatabase;
import userscript.ExtensionStore;
import userscript.ToggleState;

public final class DbDeleteTask implements Runnable {

    public final int kind;
    public final Object owner;
    public final long rowId;

    public DbDeleteTask(Object owner, long rowId, int mode) {
        this.kind = mode;
        this.owner = owner;
        this.rowId = rowId;
    }

    @Override
    public void run() {
        long rowId = this.rowId;
        Object owner = this.owner;

        SQLiteStatement statement;
        switch (kind) {
            case 0:
                statement = ((ClosedTabDatabase) owner).deleteStatement;

                statement.bindLong(1, rowId);
                statement.execute();
                // Clearing the bindings leaves the shared statement unbound for its next use.
                statement.clearBindings();
                break;
            case 1:
                HistoryDatabase owner1 = (HistoryDatabase) owner;

                statement = owner1.deleteElementStatement;
                statement.bindLong(1, rowId);
                statement.execute();
                statement.clearBindings();

                HistoryItem item;

                // The cached item is fetched before eviction because its url is needed to evict
                // the by-url cache as well.
                item = (HistoryItem2) owner1.elementCache.getCached(rowId);
                // With no cached entry, neither cache is touched; the database delete has already
                // run.
                if(item != null) {
                    owner1.elementCache.removeCached(rowId);
                    owner1.elementCacheByUrl.removeCached(item.url);
                }
                break;

            case 2:
                ExtensionStore owner2 = (ExtensionStore) owner;

                statement = owner2.deleteElementStatement;
                statement.bindLong(1, rowId);
                // Here SQLite errors are swallowed, unlike kinds 0 and 1. So the cache entry is
                // still evicted when the delete fails, and clearBindings is not reached in that
                // case.
                try {
                    statement.execute();
                    statement.clearBindings();
                } catch (SQLiteException e) {}

                if((ToggleState) owner2.cache.getCached(rowId) != null)
                    owner2.cache.removeCached(rowId);
                break;
            case 3:
                // The owner here is an ItemLongClickHandler, and its target must be a
                // RuleListFragment.
                RuleListFragment fragment = (RuleListFragment) ((ItemLongClickHandler) owner).target;
                int itemType = RuleListFragment.initialSort;
                fragment.openRuleEditor(rowId);
                break;
            default:
                ViewModeDatabase owner3 = (ViewModeDatabase) owner;

                statement = owner3.deleteStatement;
                statement.bindLong(1, rowId);
                // Same pattern as kind 2: a failed delete is swallowed and the cache entry is
                // still removed.
                try {
                    statement.execute();
                    statement.clearBindings();
                } catch (SQLiteException e) {}

                if((UserAgentRule) owner3.entryCache.getCached(rowId) != null)
                    owner3.entryCache.removeCached(rowId);
                break;
        }
    }
}
