package userscript;

import java.util.ArrayList;

import app.autofill.BackgroundTask;
import app.feed.ResultCallback;
import app.media.AppController;

import com.seldetra.sleipnir.tab.Tab;

public final class ScriptRegistry {
    public static final AppController activityTracker = AppController.INSTANCE;
    public final Tab tab;
    public final ArrayList entries = new ArrayList();

    public ScriptRegistry(Tab tab) {
        this.tab = tab;
    }

    // Collects the ids of entries without an icon (only the first i entries when i >= 0)
    // and hands them to the store's executor; the callback gets the result.
    public final void collectAndRun(Runnable runnable, int i) {
        ResultCallback callback = new ResultCallback(this, 2, runnable);
        int count = 0;
        ArrayList query = new ArrayList();

        ArrayList<ScriptCallback> entries = (ArrayList<ScriptCallback>) this.entries;
        // i limits the entries inspected, not the ids collected. i=3 over [icon, none, none, none]
        // gives two ids. i=0 still inspects one entry.
        for (ScriptCallback scriptCallback : entries) {
            ToggleState info = scriptCallback.element;
            if (info.icon == null) {
                Long id = info.id;
                query.add(id);
            }
            count++;
            if (i >= 0 && count >= i) {
                break;
            }
        }

        ExtensionStore database = ExtensionStoreHolder.instance;
        util.BackgroundExecutor executor = database.executor;
        // The callback runs when the background task completes, with the collected ids passed to
        // it.
        executor.submit(new BackgroundTask(database, 6, query)).setWaiter(callback);
        return;
    }
}
