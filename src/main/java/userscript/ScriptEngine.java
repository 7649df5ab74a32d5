package userscript;

import android.text.TextUtils;

import app.autofill.AutofillStore;
import app.autofill.AutofillStoreHolder;
import app.autofill.BackgroundTask2;
import app.http.ValueHolder;
import app.http.ViewUtils2;
import app.json.Dict;

import com.seldetra.sleipnir.tab.Tab;

/**
 * Handles, on the UI thread, an object that a page script of the tab handed to the app (kinds as
 * in ScriptBuilder): a script's notification becomes its command in the tab's extension panel,
 * the autofill scanner's form entries open the autofill settings for the page, and the page text
 * starts a pickup search.
 */
public final class ScriptEngine {
    public final Tab tab;

    public ScriptEngine(Tab tab) {
        this.tab = tab;
    }

    public final void process(Dict request) {
        switch (ViewUtils2.getInt(request, "kind", -1)) {
            case 0: {
                ExtensionStore store = ExtensionStoreHolder.instance;
                ToggleState state = (ToggleState) store.executor.submit(new ElementQuery(store, ViewUtils2.getInt(request, "id", -1), 2)).takeValue();
                if (state != null) {
                    new BackgroundTask2(new ValueHolder(state), ViewUtils2.getString(request, "text", null), tab, 5).run();
                }
                break;
            }
            case 2: {
                // Only the app's own scanner knows the hash.
                AutofillStore autofill = AutofillStoreHolder.instance;
                if (TextUtils.equals(autofill.hash, ViewUtils2.getString(request, "hash", null))) {
                    new BackgroundTask2(tab, request, AutofillStore.splitUrl(tab.model.url), 1).run();
                }
                break;
            }
            case 4: {
                String text = ViewUtils2.getString(request, "text", null);
                if (!TextUtils.isEmpty(text)) {
                    ToggleState.appController.mainActivity.startPickupSearch(text, true);
                }
                break;
            }
        }
    }
}
