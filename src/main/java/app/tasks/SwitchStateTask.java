package app.tasks;

import android.text.TextUtils;

import app.actionable.CustomButtonStore;
import app.actionable.PanelActionable;
import app.http.ViewUtils2;
import app.json.Dict;

import java.util.concurrent.Callable;

/**
 * Kind 3, on the store's worker: the button whose _GUID is guid gets the edited panel settings,
 * then the store is saved. Gives true when a button was replaced.
 */
public final class SwitchStateTask implements Callable {
    public final int kind;
    public final CustomButtonStore store;
    public final Dict settings;
    public final String guid;

    public SwitchStateTask(int kind, CustomButtonStore store, Dict settings, String guid) {
        this.kind = kind;
        this.store = store;
        this.settings = settings;
        this.guid = guid;
    }

    @Override
    public final Object call() {
        for (int i = 0; i < store.buttons.size(); i++) {
            PanelActionable button = (PanelActionable) store.buttons.get(i);
            if (TextUtils.equals(guid, ViewUtils2.getString(button.settings, "_GUID", null))) {
                store.buttons.set(i, new PanelActionable(settings));
                CustomButtonStore.saveToFile(store);
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
